/*
 * Debug-only logging: release builds drop every message.
 */
package com.linklib.utils;

import android.util.Log;

import com.galroro.BuildConfig;

public class MLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
