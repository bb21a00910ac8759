/*
 * Second registration step, /android/mobile/newreg_step2, which sends mobile, password and token.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileNewRegisterFinishMethod extends MDApiMethod {
    public String mobile = "";
    
    public String password = "";
    
    public String uuid = "";
    
    public String token = "";
    
    public MDMobileNewRegisterFinishMethod() {
        this.method = "/android/mobile/newreg_step2";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("mobile", this.mobile);
        this.args.put("password", this.password);
        this.args.put("token", this.token);
        // uuid is added only when non-null and non-empty; for example, uuid = "" on a new instance
        // sends just the three fixed keys.
        if (this.uuid != null && this.uuid.length() > 0) {
            args.put("uuid", this.uuid);
        }
        
        return this.args;
    }
    
}
