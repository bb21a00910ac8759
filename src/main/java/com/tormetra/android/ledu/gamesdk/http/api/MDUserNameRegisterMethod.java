/*
 * Builds the username registration request. Username and password are always sent, while uuid is
 * added only when set.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

/**
 * 注册用户接口
 */
public class MDUserNameRegisterMethod extends MDApiMethod {
	public String platform_user_name = "";
	public String password = "";
	public String uuid = "";
	
	public MDUserNameRegisterMethod() {
		this.method = "/android/username/reg";
	}

	@Override
	public HashMap<String, String> getArgs() {
		args.put("platform_user_name", platform_user_name);
		args.put("password", password);
		// A null or empty uuid leaves the key out, while an empty username or password is still
		// sent as an empty value.
		if(null != uuid && uuid.length()>0)
			args.put("uuid", uuid);
		return args;
	}

}
