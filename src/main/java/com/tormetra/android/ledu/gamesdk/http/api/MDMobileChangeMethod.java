/*
 * Mobile number change request for /android/mobile/change.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileChangeMethod extends MDApiMethod {
    
    public String old_mobile = "";
    
    public String new_mobile = "";
    
    public String old_code = "";
    
    public String new_code = "";
    
    public String uuid = "";
    
    public String ssid = "";
    
    public MDMobileChangeMethod() {
        this.method = "/android/mobile/change";
    }
    
    /**
     * Sends both numbers, the code for each number, and the user's uuid and ssid; all six keys are
     * always present, empty when unset.
     */
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("old_mobile", this.old_mobile);
        this.args.put("new_mobile", this.new_mobile);
        this.args.put("old_code", this.old_code);
        this.args.put("new_code", this.new_code);
        this.args.put("uuid", this.uuid);
        this.args.put("ssid", this.ssid);
        
        return this.args;
    }
    
}
