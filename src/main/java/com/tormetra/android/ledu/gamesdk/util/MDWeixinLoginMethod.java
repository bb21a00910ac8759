/*
 * Turns the values of a WeChat sign-in into request arguments for the "/android/weixin/login"
 * method. A caller fills the public fields, and getArgs then copies them into the args map the
 * class inherits and returns that map.
 */
package com.tormetra.android.ledu.gamesdk.util;

import com.tormetra.android.ledu.gamesdk.http.api.MDApiMethod;

import java.util.HashMap;

public class MDWeixinLoginMethod extends MDApiMethod{
    
    public String access_token = "";
    public String extra = "";
    public String nickname = "";
    public String openid = "";
    public String refresh_token = "";
    public String token_expire_time = "";
    public String unionid = "";
    public String uuid = "";
    
    public MDWeixinLoginMethod() {
        this.method = "/android/weixin/login";
    }

    public HashMap<String, String> getArgs() {

        args.put("access_token", this.access_token);
        args.put("extra", this.extra);
        args.put("nickname", this.nickname);
        args.put("openid", this.openid);
        args.put("refresh_token", this.refresh_token);
        args.put("token_expire_time", this.token_expire_time);
        args.put("unionid", this.unionid);
        // Only uuid is conditional: it is added only when it is non-null and non-empty, while
        // every other key is always put, an empty string included.
        if (this.uuid != null && this.uuid.length() > 0) {
            args.put("uuid", this.uuid);
        }

        return args;
    }
}
