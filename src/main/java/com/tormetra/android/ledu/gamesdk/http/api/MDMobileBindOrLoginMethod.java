/*
 * Request for /user/mobile/bind that sends mobile, code, uuid and confirm. MDMobileBindMethod, by
 * contrast, posts to /android/mobile/bind and sends ssid instead of confirm.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileBindOrLoginMethod extends MDApiMethod {
    public String mobile = "";
    public String code = "";
    public String uuid = "";
    public String confirm = "";
    
    public MDMobileBindOrLoginMethod() {
        this.method = "/user/mobile/bind";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("mobile", this.mobile);
        this.args.put("code", this.code);
        this.args.put("uuid", this.uuid);
        this.args.put("confirm", this.confirm);
        
        return this.args;
    }
    
}
