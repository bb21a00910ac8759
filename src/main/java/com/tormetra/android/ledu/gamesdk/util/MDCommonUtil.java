/*
 * One static time is shared by every guarded click in the SDK.
 */
package com.tormetra.android.ledu.gamesdk.util;

public class MDCommonUtil {

    private static long lastClickTime;

    /**
     * True when the previous call was less than 500 ms ago.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Calls at 1000, 1400 and 1950 ms give false, true and false; the time is updated even for
        // a dropped click.
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

}
