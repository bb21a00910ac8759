/*
 * Verification request for /android/mobile/verify. getArgs always sends mobile, code, uuid and
 * ssid, unlike sibling requests that send uuid only when it is non-empty.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileVerifyMethod extends MDApiMethod {
	public String mobile = "";
	public String code = "";
	public String uuid = "";
	public String ssid = "";
	
    public MDMobileVerifyMethod() {
        this.method = "/android/mobile/verify";
    }

    public HashMap<String, String> getArgs() {

        args.put("mobile", this.mobile);
        args.put("code", this.code);
        
        args.put("uuid", this.uuid);
		args.put("ssid", this.ssid);
	
	
        return args;
    }
}
