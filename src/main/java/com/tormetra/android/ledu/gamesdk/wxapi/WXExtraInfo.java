/*
 * Collects a WeChat user's profile fields through setters and renders them as JSON object text in
 * toString. Each field starts as "" or 0, so a field that is never set still appears in the
 * output.
 */
package com.tormetra.android.ledu.gamesdk.wxapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat user info sent to the server as "extra".
 */
public class WXExtraInfo {

	private String unionid = "";
	private String city = "";
	private String country = "";
	private String headimgurl = "";
	private String nickname = "";
	private String openid = "";
	private String province = "";
	private int sex = 0;

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("unionid", unionid);
			jo.put("city", city);
			jo.put("country", country);
			jo.put("headimgurl", headimgurl);
			jo.put("nickname", nickname);
			jo.put("openid", openid);
			jo.put("province", province);
			// sex is written as a JSON number, and all the other fields are written as strings.
			jo.put("sex", sex);
		} catch (JSONException e) {
			// If put fails, the exception is only printed, and the JSON holds the keys that were
			// put before the failure.
			e.printStackTrace();
		}
		// org.json's put removes a key whose value is null, so a setter given null leaves that key
		// out of the output.
		return jo.toString();
	}
}
