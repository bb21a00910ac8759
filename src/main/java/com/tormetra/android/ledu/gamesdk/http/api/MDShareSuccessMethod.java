/*
 * Builds the share-log request sent after a share. Callers set the public fields, then getArgs
 * maps them onto the server's keys: shareAppType goes to app, sharePositionStyle to position and
 * shareContentType to type. The optional title, description, link and picture are added only when
 * they are not null.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

/**
 * 分享记录
 */
public class MDShareSuccessMethod extends MDApiMethod {
	public String uuid = "";
	public String ssid = "";
	public String status = "";
	public String shareAppType = "";
	public String sharePositionStyle = "";
	public String shareContentType = "";
	
	//可选参数
	public String shareTitle = "";
	public String shareContent = "";
	public String shareTargetUrl = "";
	public String shareImg = "";
	
	
	public MDShareSuccessMethod() {
		this.method = "/android/common/sharelog";
	}

	@Override
	public HashMap<String, String> getArgs() {
		args.put("uuid", uuid);
		args.put("ssid", ssid);
		args.put("status", status);
		args.put("app", shareAppType);
		args.put("position", sharePositionStyle);
		args.put("type", shareContentType);
		// The optional fields start as empty strings, so they are sent as empty values unless a
		// caller sets them to null, which leaves the key out.
		if(null != shareTitle)
			args.put("title", shareTitle);
		if(null != shareContent)
			args.put("description", shareContent);
		if(null != shareTargetUrl)
			args.put("link", shareTargetUrl);
		if(null != shareImg)
			args.put("pic_url", shareImg);
		return args;
	}
}
