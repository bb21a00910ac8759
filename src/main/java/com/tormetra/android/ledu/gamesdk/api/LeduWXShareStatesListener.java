/*
 * Callback with one no-argument method per WeChat share outcome: success, cancel or failure.
 */
package com.tormetra.android.ledu.gamesdk.api;

public interface LeduWXShareStatesListener {

	void wxShareSuccess();

	void wxShareCancel();

	void wxShareFail();
}
