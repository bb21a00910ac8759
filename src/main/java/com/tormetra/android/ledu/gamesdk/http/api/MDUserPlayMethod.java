/*
 * Request for the game-start endpoint; getArgs adds no keys of its own.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

/**
 * 启动游戏
 */
public class MDUserPlayMethod extends MDApiMethod {

	public MDUserPlayMethod() {
		this.method = "/android/user/play";
	}

	@Override
	public HashMap<String, String> getArgs() {
		return args;
	}
}
