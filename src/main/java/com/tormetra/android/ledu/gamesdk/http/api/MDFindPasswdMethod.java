/*
 * Password recovery request for /android/username/findpwd; getArgs sends platform_user_name and
 * code as they are set when the request is sent.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDFindPasswdMethod extends MDApiMethod {

    public String platform_user_name = "";
    public String code = "";
    

    public MDFindPasswdMethod() {
        this.method = "/android/username/findpwd";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("platform_user_name", this.platform_user_name);
        this.args.put("code", this.code);
        return this.args;
    }
    
}
