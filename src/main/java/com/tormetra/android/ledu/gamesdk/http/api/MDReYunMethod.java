/*
 * Request for the common init endpoint; getArgs sends only what the inherited args map already
 * holds.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDReYunMethod extends MDApiMethod {

	public MDReYunMethod() {
		method = "/android/common/inits";
	}

	@Override
	public HashMap<String, String> getArgs() {
		return args;
	}
}
