/*
 * A WebChromeClient that keeps the Context passed in as ctx and overrides none of the base
 * callbacks.
 */
package com.tormetra.android.ledu.gamesdk.http.web;

import android.content.Context;
import android.webkit.WebChromeClient;

public class MDWebChromeClient extends WebChromeClient {

	Context ctx;

	public MDWebChromeClient(Context ctx) {
		super();
		this.ctx = ctx;
	}
}
