/*
 * WebViewClient for the SDK's pages. It keeps every navigation inside the same WebView and mirrors
 * the page title into an optional TextView. After each load it pushes the page's pay_order_id
 * value into the MDGameSdkApp bridge. On a load error it saves the failing URL on LeduPayWeb and
 * shows a bundled 404 page.
 */
package com.tormetra.android.ledu.gamesdk.http.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.ui.LeduPayWeb;

public class MDWebViewClient extends WebViewClient {

	TextView titleView;
	Context ctx;
	String title;
	/**
	 * Local asset page shown in place of any page that fails to load.
	 */
	String errorPage = "file:///android_asset/html/404.html";

	public MDWebViewClient(Context ctx) {
		super();
		this.ctx = ctx;
	}

	public MDWebViewClient(Context ctx, TextView titleView) {
		super();
		this.ctx = ctx;
		this.titleView = titleView;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);

		// The title is refreshed on every resource load, so it follows the page's title as it
		// changes during loading.
		if (titleView != null) {
			title = view.getTitle();
			titleView.setText(title);
		}

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps links inside this WebView instead of
		// handing them to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs on every finished page and needs the MDGameSdkApp bridge to be registered. If the
		// page has no pay_order_id element, the script fails inside the page and setOrderId is
		// never called.
		view.loadUrl("javascript:window.MDGameSdkApp.setOrderId(document.getElementById(\"pay_order_id\").value)");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		((LeduPayWeb) ctx).setFailingUrl(failingUrl);
		// Replaces the failed page with the local error page, whose refreshPage call reloads the
		// saved URL.
		view.loadUrl(errorPage);
	}

}
