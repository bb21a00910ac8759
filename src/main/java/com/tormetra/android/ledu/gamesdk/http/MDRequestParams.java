/*
 * Wraps one finished form body; MDAsyncHttpClient.post sends getBody() as it is, and a null body
 * would make that post go out as a GET.
 */
package com.tormetra.android.ledu.gamesdk.http;

/**
 * A form body already built and signed by MDHttpUtil.makePostData.
 */
public class MDRequestParams {

    private String body;

    public MDRequestParams(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

}
