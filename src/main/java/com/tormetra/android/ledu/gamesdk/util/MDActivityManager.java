/*
 * Holds the list in a single instance, which is created on the first getAppManager call. Screens
 * add and remove themselves, and finishAllActivity finishes every listed screen and then empties
 * the list.
 */
package com.tormetra.android.ledu.gamesdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK screens still open, so they can all be closed at once.
 */
public class MDActivityManager {

    private static MDActivityManager instance;

    private List<Activity> activityList = new ArrayList<Activity>();

    public static MDActivityManager getAppManager() {
        if (instance == null) {
            instance = new MDActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // The same screen can be added twice; removeActivity takes out one entry per call.
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void finishAllActivity() {
        // finish() may call removeActivity later, so work on a copy.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

}
