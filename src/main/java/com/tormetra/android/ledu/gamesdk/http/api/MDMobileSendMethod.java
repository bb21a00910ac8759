/*
 * Request for /android/mobile/send that sends mobile and, when non-empty, uuid; no code or ssid is
 * included.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileSendMethod extends MDApiMethod {
	public String mobile = "";
	public String uuid = "";

    public MDMobileSendMethod() {
        this.method = "/android/mobile/send";
    }

    public HashMap<String, String> getArgs() {

        args.put("mobile", this.mobile);
        if (this.uuid != null && this.uuid.length() > 0) {
            args.put("uuid", this.uuid);
        }
        return args;
    }
}
