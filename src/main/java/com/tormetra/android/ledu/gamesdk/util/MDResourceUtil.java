/*
 * Each getter turns a resource name into the int ID Android generated for it, and searches only
 * the context's own package for the given type. The Context form uses the given context, while the
 * one-argument form uses the SDK application. Callers pass names such as "btn_submit" and use the
 * returned ID with findViewById, setContentView or getResources.
 */
package com.tormetra.android.ledu.gamesdk.util;

import android.content.Context;

import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;

/**
 * Looks resources up by name in the app's package; the one-argument forms use the application.
 */
public class MDResourceUtil {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayout(String name) {
        return getLayout(LeduGameSdkApplication.getApplication(), name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getId(String name) {
        return getId(LeduGameSdkApplication.getApplication(), name);
    }

    /**
     * Returns the ID rather than the text; callers pass it to getResources().getString.
     */
    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getString(String name) {
        return getString(LeduGameSdkApplication.getApplication(), name);
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDrawable(String name) {
        return getDrawable(LeduGameSdkApplication.getApplication(), name);
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getColor(String name) {
        return getColor(LeduGameSdkApplication.getApplication(), name);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Android returns 0 when the package has no resource of that name and type, and every
        // getter here passes that 0 on unchecked.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

}
