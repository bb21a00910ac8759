/*
 * First registration step, /android/mobile/newreg_step1, which sends mobile and code;
 * MDMobileNewRegisterFinishMethod sends the second step.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileNewRegisterCheckMethod extends MDApiMethod {
    public String mobile = "";
    
    public String code = "";
    
    public MDMobileNewRegisterCheckMethod() {
        this.method = "/android/mobile/newreg_step1";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("mobile", this.mobile);
        this.args.put("code", this.code);
        
        return this.args;
    }
    
}
