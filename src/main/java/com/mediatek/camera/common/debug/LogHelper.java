/*
 * Forwards each call to android.util.Log at the matching level, using the Tag's prefixed string as
 * the tag. The String overload of i passes its tag on without the prefix.
 */
package com.mediatek.camera.common.debug;

import android.util.Log;

/**
 * Static logging to android.util.Log.
 */
public class LogHelper {
    public static void d(LogUtil.Tag tag, String msg) {
        Log.d(tag.toString(), msg);
    }

    public static void i(LogUtil.Tag tag, String msg) {
        Log.i(tag.toString(), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(LogUtil.Tag tag, String msg) {
        Log.w(tag.toString(), msg);
    }

    public static void w(LogUtil.Tag tag, String msg, Throwable tr) {
        Log.w(tag.toString(), msg, tr);
    }

    public static void e(LogUtil.Tag tag, String msg) {
        Log.e(tag.toString(), msg);
    }
}
