// Stand-in for the QQ SDK's Tencent (Tencent's sign-in service, com.tencent.tauth): login() opens
// no QQ screen, it only keeps the listener; onActivityResultData hands the result intent's answer
// (the String extra "key_response", JSON) to the listener; shareToQQ answers {"ret":0} at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final String appId;
	private IUiListener loginListener;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Starts nothing: the answer arrives through onActivityResultData. */
	public void login(Activity activity, String scope, IUiListener listener) {
		loginListener = listener;
	}

	/**
	 * requestCode is ignored, so any activity result reaches the listener; the QQ SDK acts only on
	 * its own login and share request codes.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (listener == null) {
			return false;
		}
		if (data == null || resultCode != Activity.RESULT_OK) {
			listener.onCancel();
			return true;
		}
		String response = data.getStringExtra("key_response");
		try {
			listener.onComplete(new JSONObject(response == null ? "" : response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad key_response", String.valueOf(response)));
		}
		return true;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}
}
