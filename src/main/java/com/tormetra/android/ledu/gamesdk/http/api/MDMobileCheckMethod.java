/*
 * Request for /android/username/mobilecheck that sends only platform_user_name, as set when get or
 * post is called.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileCheckMethod extends MDApiMethod {
    
    public String platform_user_name = "";
    
    public MDMobileCheckMethod() {
        this.method = "/android/username/mobilecheck";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("platform_user_name", this.platform_user_name);
        return this.args;
    }
    
}
