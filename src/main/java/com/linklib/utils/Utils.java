/*
 * Posts messages to a Handler, which handles them on its own looper's thread; the second form
 * leaves obj null.
 */
package com.linklib.utils;

import android.os.Handler;

public class Utils {

    public static void sendMsg(Handler handler, Object obj, int what) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    public static void sendMsg(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }
}
