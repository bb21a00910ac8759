/*
 * Login request for /android/qq/login that sends unionid, access_token, token_expire_time and
 * extra as set.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDQQLoginMethod extends MDApiMethod{
    
    public String unionid = "";
    public String access_token = "";
    public String token_expire_time = "";
    public String extra = "";
    public String uuid = "";
    
    public MDQQLoginMethod() {
        this.method = "/android/qq/login";
    }

    public HashMap<String, String> getArgs() {

        args.put("unionid", this.unionid);
        args.put("access_token", this.access_token);
        args.put("token_expire_time", this.token_expire_time);
        args.put("extra", this.extra);
        // uuid is optional and goes in only when non-null and non-empty.
        if (this.uuid != null && this.uuid.length() > 0) {
            args.put("uuid", this.uuid);
        }

        return args;
    }
}
