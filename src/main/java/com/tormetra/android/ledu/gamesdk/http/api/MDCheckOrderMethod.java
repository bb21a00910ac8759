/*
 * Recent order status request for /order/android/recentstatus whose getArgs sends order_id, uuid
 * and ssid. Unlike MDApiMethod, its post with a Context signs the body with the game_secret entry
 * of the params map instead of game_key. The inherited get and Context-free post still sign with
 * game_key.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import android.content.Context;

import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.http.MDAsyncHttpClient;
import com.tormetra.android.ledu.gamesdk.http.MDAsyncHttpResponseHandler;
import com.tormetra.android.ledu.gamesdk.http.MDRequestParams;
import com.tormetra.android.ledu.gamesdk.util.MDHttpUtil;

import java.util.HashMap;

/**
 *  这部分请求都不是GET请求，所以不要缓存
 *
 */
public class MDCheckOrderMethod extends MDApiMethod {
    public String uuid = "";
    public String ssid = "";
    public String order_id = "";
    
    public MDCheckOrderMethod() {
        this.method = "/order/android/recentstatus";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("order_id", this.order_id);
        this.args.put("uuid", this.uuid);
        this.args.put("ssid", this.ssid);
        
        return this.args;
    }
    /**
     * Follows the same steps as the base post(Context, handler) except for the signing key, and it
     * does not log the URL.
     */
    @Override
    public void post(Context ctx,
            MDAsyncHttpResponseHandler handler) {
        MDAsyncHttpClient httpClient = new MDAsyncHttpClient();
        String url = BASE_URL + this.method;
        
        String paramsStr = MDHttpUtil.makePostData(this.getArgs(), (String)LeduGameSdkApplication.getParamsMap().get("game_secret"));
        MDRequestParams requestParams = new MDRequestParams(paramsStr);
        
        httpClient.post(ctx , url, requestParams, handler);
    }
    
}
