/*
 * A process-wide singleton stores each value as Gson JSON under a key and parses it back untyped.
 */
package com.linklib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.utils.AppMain;

//values kept across starts, as JSON in the app's private preferences
public class AppAdapter {

    private static final AppAdapter ins = new AppAdapter();

    private final Gson gson = new Gson();

    public static AppAdapter getInstance() {
        return ins;
    }

    private SharedPreferences prefs() {
        return AppMain.getAppCtx().getSharedPreferences("app_adapter", Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives null; because the value is parsed untyped, JSON arrays come back as
     * lists and numbers as Double.
     */
    public Object getObj(String key) {
        return gson.fromJson(prefs().getString(key, null), Object.class);
    }

    public String getStr(String key) {
        // Throws ClassCastException if the stored value is not a JSON string.
        return (String) getObj(key);
    }

    public void saveObj(String key, Object obj) {
        // commit writes synchronously, so a read right after it sees the new value.
        prefs().edit().putString(key, gson.toJson(obj)).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
