/*
 * Real-name update request for /android/user/changerealinfo. getArgs always puts uuid, ssid, name,
 * idcard and token, so unset fields go out as empty strings.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDChangeRealInfoMethod extends MDApiMethod {
    public String uuid = "";

    public String ssid = "";

    public String name = "";

    public String idcard = "";

    public String token = "";

    public MDChangeRealInfoMethod() {
        this.method = "/android/user/changerealinfo";
    }

    public HashMap<String, String> getArgs() {

        args.put("uuid", this.uuid);
        args.put("ssid", this.ssid);
        args.put("name", this.name);
        args.put("idcard", this.idcard);
        args.put("token", this.token);

        return args;
    }
}
