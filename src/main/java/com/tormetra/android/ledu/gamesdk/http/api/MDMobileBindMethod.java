/*
 * Mobile binding request for /android/mobile/bind; getArgs sends mobile and code with the user's
 * uuid and ssid, with unset fields sent as empty strings.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileBindMethod extends MDApiMethod {
    public String mobile = "";
    public String code = "";
    public String uuid = "";
    public String ssid = "";
    
    public MDMobileBindMethod() {
        this.method = "/android/mobile/bind";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("mobile", this.mobile);
        this.args.put("code", this.code);
        this.args.put("uuid", this.uuid);
        this.args.put("ssid", this.ssid);
        
        return this.args;
    }
    
}
