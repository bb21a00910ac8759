/*
 * Status record request that fills args only through setStatusArgs, since it does not override
 * getArgs.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

public class MDAppStatusMethod extends MDApiMethod{


    public String ssid = "";
    public String uuid = "";

	public MDAppStatusMethod() {
		this.method = "/user/user/record";
	}

  
	/**
	 * Call after setting ssid and uuid and before sending, because their values are copied into
	 * args at this point.
	 */
	public void setStatusArgs(String status) {
		args.put("ssid", this.ssid);
		args.put("status", status);
		args.put("uuid", this.uuid);
	}
}
