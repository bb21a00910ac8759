/*
 * Single callback that receives the WeChat login details as a map of strings to strings.
 */
package com.tormetra.android.ledu.gamesdk.api;

import java.util.HashMap;

public interface LeduWXLoginSuccessListener {

	void wxLoginSuccess(HashMap<String, String> wxLoginInfo);
}
