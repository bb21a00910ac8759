/*
 * JavaScript bridge registered under MDGameSdkUser. It lets the error page reload the address that
 * failed, and lets server pages read the signed-in user's uuid. It assumes the activity is a
 * LeduPayWeb.
 */
package com.tormetra.android.ledu.gamesdk.http.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.ui.LeduPayWeb;

public class MDJsWrapperUser extends MDJsWrapper {
	public static final String jsClassName = "MDGameSdkUser";

	public MDJsWrapperUser(Activity ctx, WebView webView) {
		super(ctx, webView);
	}
	
	/**
	 * 刷新"网络错误"界面
	 */
	@JavascriptInterface
	public void refreshPage() {
		// The cast happens on the bridge thread, before the reload is posted to the UI thread.
		final LeduPayWeb ldPayWeb = ((LeduPayWeb) _ctx);
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The failing URL is the one MDWebViewClient.onReceivedError saved before showing
				// the error page.
				_webView.loadUrl(ldPayWeb.getFailingUrl());
			}
		});
	}
	
	/**
	 * 获取uuid
	 * 
	 */
	@JavascriptInterface
	public String getUuid() {
		// Pages not served from the platform server get null instead of the uuid.
		if (jsAuth())
			return null;
		return LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().getUuid();
	}
}
