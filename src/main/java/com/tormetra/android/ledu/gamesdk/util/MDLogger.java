/*
 * Thin wrappers that pass the tag and message straight to android.util.Log at debug and warning
 * level.
 */
package com.tormetra.android.ledu.gamesdk.util;

import android.util.Log;

public class MDLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

}
