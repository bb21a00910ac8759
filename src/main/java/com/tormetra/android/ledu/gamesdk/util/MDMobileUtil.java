/*
 * Reads the host app's version code from the package manager, using the SDK application's context
 * and package name.
 */
package com.tormetra.android.ledu.gamesdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;

public class MDMobileUtil {

    /**
     * The host app's versionCode, 0 if the package manager does not know the app.
     */
    public static int getVersionCode() {
        Context context = LeduGameSdkApplication.getApplication();
        try {
            // versionCode is the int from the app's manifest; flags 0 ask for no extra package
            // data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

}
