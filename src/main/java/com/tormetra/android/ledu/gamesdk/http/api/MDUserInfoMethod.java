/*
 * Builds the user-info request, copying uuid and ssid into the inherited args map and sending
 * empty strings for any left unset.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

/**
 * 用户信息接口
 */
public class MDUserInfoMethod extends MDApiMethod {
	public String uuid = "";
	public String ssid = "";
	
	
	public MDUserInfoMethod() {
		this.method = "/android/user/info";
	}

	@Override
	public HashMap<String, String> getArgs() {
		args.put("uuid", uuid);
		args.put("ssid", ssid);
		return args;
	}

}
