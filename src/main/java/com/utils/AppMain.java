package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.collection.ArrayMap;

import com.selvarel.datas.Kind;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps itself in a static for app-wide context, alongside static channel state shared by the scan
 * and the screen.
 */
public class AppMain extends Application {

    private static AppMain ins;

    public static ArrayMap<String, List<Chal>> kindVals;

    /**
     * Display order of the kinds; null until something fills it.
     */
    public static ArrayList<Kind> kindKeys;

    public static int kindIndex;

    public static int chalNum;

    public static int curChalIndex;

    public static int kindNum;

    public static int selKindIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;
    }

    public static Context getAppCtx() {
        return ins;
    }

    /**
     * Throws NullPointerException if called before onCreate has set ins.
     */
    public static Resources getAppRes() {
        return ins.getResources();
    }
}
