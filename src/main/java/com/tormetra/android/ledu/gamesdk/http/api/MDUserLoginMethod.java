/*
 * Builds the login-check request, copying ssid and uuid into the inherited args map and sending
 * empty strings for any left unset.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

/**
 * 检测用户登录接口
 */
public class MDUserLoginMethod extends MDApiMethod {
	public String ssid = "";
	public String uuid = "";
	
	
	public MDUserLoginMethod() {
		this.method = "/android/user/login";
	}

	@Override
	public HashMap<String, String> getArgs() {
		args.put("ssid", ssid);
		args.put("uuid", uuid);
		return args;
	}

}
