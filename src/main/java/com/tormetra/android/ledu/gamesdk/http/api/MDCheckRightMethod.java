/*
 * Check request for /android/user/check that sends user, code and type.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDCheckRightMethod extends MDApiMethod {

    public String user = "";
    
    public String code = "";
    
    /**
     * Sent as the type parameter unless a caller replaces it.
     */
    public String type = "1";
    
    public MDCheckRightMethod() {
        this.method = "/android/user/check";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("user", this.user);
        this.args.put("code", this.code);
        this.args.put("type", this.type);
        
        return this.args;
    }
    
}
