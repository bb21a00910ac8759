/*
 * Builds the set-password request. Callers fill uuid, ssid and password, then getArgs copies each
 * into the inherited args map, with empty strings as defaults.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

/**
 * 设置和修改密码
 */
public class MDSetPasswdMethod extends MDApiMethod {
	public String uuid = "";
	public String ssid = "";
	public String password = "";
	
	
	public MDSetPasswdMethod() {
		this.method = "/android/user/setpwd";
	}

	@Override
	public HashMap<String, String> getArgs() {
		args.put("uuid", uuid);
		args.put("ssid", ssid);
		args.put("password", password);
		return args;
	}
}
