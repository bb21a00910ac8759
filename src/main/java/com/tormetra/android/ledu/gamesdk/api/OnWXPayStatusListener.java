/*
 * Callback with one no-argument method per WeChat pay outcome: success, failure or cancel.
 */
package com.tormetra.android.ledu.gamesdk.api;

public interface OnWXPayStatusListener {

	void onWXPaySuccess();

	void onWXPayFail();

	void onWXPayCancel();
}
