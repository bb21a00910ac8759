/*
 * Password reset request for /android/username/newsetpwd. getArgs sends uuid, ssid, pwd_token and
 * new_password, and every key is present even when its field is still empty.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDNewSetPasswdMethod extends MDApiMethod {
    public String uuid = "";
    public String ssid = "";
    public String pwd_token = "";
    public String new_password = "";
    
    public MDNewSetPasswdMethod() {
        this.method = "/android/username/newsetpwd";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("uuid", this.uuid);
        this.args.put("ssid", this.ssid);
        this.args.put("pwd_token", this.pwd_token);
        this.args.put("new_password", this.new_password);
        return this.args;
    }
}
