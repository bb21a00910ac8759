/*
 * Callback with one no-argument method for each share outcome: success, cancel or failure.
 */
package com.tormetra.android.ledu.gamesdk.api;

public interface LeduShareStatesListener {

	void shareSuccess();

	void shareCancel();

	void shareFail();
}
