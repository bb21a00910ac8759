/*
 * Role creation request for /android/user/createRole; getArgs sends role_name with the user's uuid
 * and ssid, each as the field holds it when the request is sent.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDCreateRoleMethod extends MDApiMethod {
    
    public String role_name = "";
    
    public String uuid = "";
    
    public String ssid = "";
    
    public MDCreateRoleMethod() {
        this.method = "/android/user/createRole";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("role_name", this.role_name);
        this.args.put("uuid", this.uuid);
        this.args.put("ssid", this.ssid);
        
        return this.args;
    }
    
}
