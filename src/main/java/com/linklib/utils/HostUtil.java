package com.linklib.utils;

import com.galroro.BuildConfig;

public class HostUtil {

    private static final HostUtil ins = new HostUtil();

    public static HostUtil Ins() {
        return ins;
    }

    //the app's server; the setting data.host points it elsewhere
    public String getCurDataHost() {
        return System.getProperty("data.host", BuildConfig.HOST);
    }
}
