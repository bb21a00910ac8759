/*
 * In-memory key–value store that page scripts can write and read through methods marked for the
 * JavaScript bridge. get returns null for a key that was never set, and set overwrites any earlier
 * value.
 */
package com.tormetra.android.ledu.gamesdk.http.web;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * JS扩展接口
 * 
 */
public class MDJsExtend {
	public static String jsClassName = "MDJsExtend";
	private Map<String, String> valueMap = new HashMap<String, String>();

	@JavascriptInterface
	public void set(String key, String value) {
		valueMap.put(key, value);
	}

	@JavascriptInterface
	public String get(String key) {
		return valueMap.get(key);
	}
}
