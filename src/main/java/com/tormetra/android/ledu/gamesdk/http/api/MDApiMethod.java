/*
 * Base for the SDK's API requests: a subclass sets method to an endpoint path and overrides
 * getArgs. The methods here append that path to BASE_URL, sign the arguments with MDHttpUtil using
 * the game_key entry of LeduGameSdkApplication's params map, and send them with a new
 * MDAsyncHttpClient. get and getUrl put the signed string in the query, while both post methods
 * send it as the body. getArgs runs on every send, so fields must be set before get or post is
 * called.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import android.content.Context;
import android.util.Log;

import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.http.MDAsyncHttpClient;
import com.tormetra.android.ledu.gamesdk.http.MDAsyncHttpResponseHandler;
import com.tormetra.android.ledu.gamesdk.http.MDRequestParams;
import com.tormetra.android.ledu.gamesdk.util.MDHttpUtil;
import com.tormetra.android.ledu.gamesdk.util.MDLogger;

import java.util.HashMap;

public class MDApiMethod {

	/**
	 * Read from the ledu.server.url system property, falling back to a built-in default; the path
	 * in method is appended directly after it.
	 */
	public static final String BASE_URL = System.getProperty("ledu.server.url", "https://api.gamesdk.example");
	
    public String method = "";

    /**
     * One map per instance that subclasses fill in getArgs; entries are never removed, so reusing
     * an instance keeps keys from earlier calls.
     */
    protected HashMap<String, String> args = new HashMap<String, String>();

    public HashMap<String, String> getArgs() {
        return this.args;
    }

    /**
     * Builds the same URL that get requests, for example BASE_URL + "/android/user/gettime" + "?"
     * + the signed query, without sending anything.
     */
    public String getUrl() {
        String url = BASE_URL
                + this.method
                + "?";
        String paramsStr = MDHttpUtil.makeRequest(
                this.getArgs(), (String)LeduGameSdkApplication.getParamsMap().get("game_key"));
        
        url += paramsStr;
        return url;
    }

    public void get(MDAsyncHttpResponseHandler handler) {
        MDAsyncHttpClient httpClient = new MDAsyncHttpClient();
        String url = BASE_URL
                + this.method
                + "?";
        String paramsStr = MDHttpUtil.makeRequest(
                this.getArgs(), (String)LeduGameSdkApplication.getParamsMap().get("game_key"));
        
        url += paramsStr;
        
        MDLogger.d("url", url);
        httpClient.get(url, handler);
    }

    public void post(MDAsyncHttpResponseHandler handler) {
        MDAsyncHttpClient httpClient = new MDAsyncHttpClient();
        String url = BASE_URL
                + this.method;

        String paramsStr = MDHttpUtil.makePostData(
                this.getArgs(), (String)LeduGameSdkApplication.getParamsMap().get("game_key"));
        MDRequestParams requestParams = new MDRequestParams(paramsStr);

        httpClient.post(url, requestParams, handler);
    }
    
    public void post(Context ctx,MDAsyncHttpResponseHandler handler) {
        MDAsyncHttpClient httpClient = new MDAsyncHttpClient();
        String url = BASE_URL
                + this.method;

        String paramsStr = MDHttpUtil.makePostData(
                this.getArgs(), (String)LeduGameSdkApplication.getParamsMap().get("game_key"));
        MDRequestParams requestParams = new MDRequestParams(paramsStr);
        // only the endpoint is logged, the parameters carry credentials
        Log.i("pay_url", url);
        httpClient.post(ctx, url, requestParams, handler);
    }

}
