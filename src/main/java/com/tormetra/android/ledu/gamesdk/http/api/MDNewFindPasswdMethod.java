/*
 * Password recovery request for /android/username/newfindpwd that sends ssid and code.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDNewFindPasswdMethod extends MDApiMethod {

    public String ssid = "";
    public String code = "";
    public String uuid = "";
    

    public MDNewFindPasswdMethod() {
        this.method = "/android/username/newfindpwd";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("ssid", this.ssid);
        this.args.put("code", this.code);
        // uuid is left out when null or empty, unless an earlier call on this instance already put
        // it into args.
        if (this.uuid != null && this.uuid.length() > 0) {
            this.args.put("uuid", this.uuid);
        }
        return this.args;
    }
}
