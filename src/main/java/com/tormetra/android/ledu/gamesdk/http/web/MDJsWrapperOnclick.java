/*
 * Subclass of the bridge base with a payOnclick(int) method whose body performs no action.
 */
package com.tormetra.android.ledu.gamesdk.http.web;

import android.app.Activity;
import android.webkit.WebView;

public class MDJsWrapperOnclick extends MDJsWrapper {
	protected MDJsWrapperOnclick(Activity ctx, WebView webView) {
		super(ctx, webView);
	}

	public void payOnclick(int type) {
	}
}
