/*
 * Base callbacks with empty bodies, so a subclass overrides only the events it needs and the rest
 * do nothing.
 */
package com.tormetra.android.ledu.gamesdk.http;

/**
 * Callbacks of MDAsyncHttpClient, all on the main thread: onStart, then onSuccess or onFailure,
 * then onFinish. Each does nothing here.
 */
public class MDAsyncHttpResponseHandler {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }

}
