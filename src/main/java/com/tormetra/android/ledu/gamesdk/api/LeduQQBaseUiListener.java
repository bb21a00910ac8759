/*
 * Turns QQ's login answer into a platform sign-in. onComplete copies openid, access_token and
 * expires_in into an MDQQLoginMethod and posts it, and on success hands the server's answer to the
 * login screen. The context must be the LeduLoginActivity that started the QQ login, since it is
 * cast to Activity for the loading handler and to LeduLoginActivity for the reply.
 */
package com.tormetra.android.ledu.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDQQLoginMethod;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONObject;

/**
 * Receives QQ's login answer and signs in with it through MDQQLoginMethod. The login screen that
 * starts QQ's login handles the reply as it does the WeChat login reply (parseLoginWXData).
 */
public class LeduQQBaseUiListener implements IUiListener {

	private Context mContext;

	public LeduQQBaseUiListener(Context context) {
		mContext = context;
	}

	@Override
	public void onComplete(Object response) {
		JSONObject jo = (JSONObject) response;
		MDQQLoginMethod m = new MDQQLoginMethod();
		// optString yields an empty string for a missing key, so an incomplete answer still posts,
		// with blank fields; the openid goes into the unionid field.
		m.unionid = jo.optString("openid");
		m.access_token = jo.optString("access_token");
		m.token_expire_time = jo.optString("expires_in");
		m.post(new MDLoadingHandler((Activity) mContext) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				((LeduLoginActivity) mContext).parseLoginWXData(content);
			}
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(mContext, mContext.getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")), Toast.LENGTH_SHORT).show();
				super.onFailure(error);
			}
		});
	}

	@Override
	public void onError(UiError e) {
		// Errors and cancels only show a fixed toast; no platform request is made.
		Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(mContext, "QQ登录取消", Toast.LENGTH_SHORT).show();
	}
}
