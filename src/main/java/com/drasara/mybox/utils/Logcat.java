package com.drasara.mybox.utils;

import android.util.Log;

/**
 * The app's log: every message goes to android.util.Log. SB_ALLOW_LOG is set by the splash from
 * the deep link's "showLogs".
 */
public class Logcat {
    public static boolean SB_ALLOW_LOG = false;

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
