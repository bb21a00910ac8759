/*
 * Builds the password-reset request. Callers fill the three public fields, then getArgs copies
 * them into the inherited args map under keys with the same names, sending empty strings for any
 * field left unset.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

/**
 * 重置密码
 */
public class MDResetPasswdMethod extends MDApiMethod {
	public String platform_user_name = "";
	public String pwd_token = "";
	public String new_password = "";
	
	
	public MDResetPasswdMethod() {
		this.method = "/android/username/setpwd";
	}

	@Override
	public HashMap<String, String> getArgs() {
		args.put("platform_user_name", platform_user_name);
		args.put("pwd_token", pwd_token);
		args.put("new_password", new_password);
		return args;
	}
}
