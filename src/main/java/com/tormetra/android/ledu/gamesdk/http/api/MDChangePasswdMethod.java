/*
 * Password change request for /android/user/changepwd; getArgs sends uuid, ssid, old_password and
 * new_password as set, empty strings included, on every call.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDChangePasswdMethod extends MDApiMethod {

    public String uuid = "";

    public String ssid = "";

    public String old_password = "";

    public String new_password = "";

    public MDChangePasswdMethod() {
        this.method = "/android/user/changepwd";
    }

    public HashMap<String, String> getArgs() {

        args.put("uuid", this.uuid);
        args.put("ssid", this.ssid);
        args.put("old_password", this.old_password);
        args.put("new_password", this.new_password);

        return args;
    }
}
