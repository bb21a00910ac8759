/*
 * Login request by mobile number and code for /android/mobile/login.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileLoginMethod extends MDApiMethod {
    public String mobile = "";

    public String code = "";
    
    public String uuid = "";

    public MDMobileLoginMethod() {
        this.method = "/android/mobile/login";
    }

    public HashMap<String, String> getArgs() {

        args.put("mobile", this.mobile);
        args.put("code", this.code);
        
        // uuid is optional: when the field is null or empty, a fresh instance's args has no uuid
        // key.
        if (this.uuid != null && this.uuid.length() > 0) {
            args.put("uuid", this.uuid);
        }

        return args;
    }
}
