// Stand-in for Reyun's TrackingIO (the ad-tracking service, com.reyun.sdk): the calls the SDK
// makes, each only logged.
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

public class TrackingIO {
	private static final String TAG = "TrackingIO";

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		Log.d(TAG, "init");
	}

	public static void setRegisterWithAccountID(String accountId) {
		Log.d(TAG, "register " + accountId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		Log.d(TAG, "login " + accountId);
	}

	public static void exitSdk() {
		Log.d(TAG, "exit");
	}
}
