/*
 * Password check request for /android/user/checkpwd that sends ssid and password.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileCheckPasswordMethod extends MDApiMethod {
    public String ssid = "";
     public String password = "";
     public String uuid = "";
     
     
     public MDMobileCheckPasswordMethod() {
         this.method = "/android/user/checkpwd";
     }
     
     @Override
     public HashMap<String, String> getArgs() {
         this.args.put("ssid", this.ssid);
         this.args.put("password", this.password);
         // uuid goes in only when non-empty; since args is never cleared, a uuid put by an earlier
         // call stays in it.
         if (this.uuid != null && this.uuid.length() > 0) {
             this.args.put("uuid", this.uuid);
         }
         
         return this.args;
     }
}
