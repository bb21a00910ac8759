// Stand-in for the U8 SDK framework's U8SDK (the host program that loads this plug-in into a game):
// keeps what it is told (the Application, the activity callback), reads the plug-in's params from
// the class-path resource developer_config.properties, records the results the plug-in reports,
// and forwards the host's activity lifecycle calls to the registered callback.
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class U8SDK {
	private static final U8SDK instance = new U8SDK();

	private Application application;
	private SDKParams params;
	private IActivityCallback activityCallback;
	private final List<String> reported = new ArrayList<>();

	public static U8SDK getInstance() {
		return instance;
	}

	public void onAppAttachBaseContext(Application app, Context base) {
	}

	public void onAppCreate(Application app) {
		application = app;
	}

	public void onAppConfigurationChanged(Application app, Configuration newConfig) {
	}

	public void onTerminate() {
	}

	public Context getContext() {
		return application;
	}

	/** Loaded once from developer_config.properties on the class path; empty if there is none. */
	public synchronized SDKParams getSDKParams() {
		if (params == null) {
			Properties props = new Properties();
			try (InputStream in = U8SDK.class.getClassLoader().getResourceAsStream("developer_config.properties")) {
				if (in != null) {
					props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				throw new IllegalStateException("developer_config.properties: " + e, e);
			}
			params = new SDKParams(props);
		}
		return params;
	}

	public void setActivityCallback(IActivityCallback callback) {
		activityCallback = callback;
	}

	public void onLoginResult(String result) {
		report("onLoginResult " + result);
	}

	public void onLogout() {
		report("onLogout");
	}

	public void onResult(int code, String msg) {
		report("onResult " + code + " " + msg);
	}

	private synchronized void report(String call) {
		reported.add(call);
		System.out.println("U8SDK." + call);
	}

	/** The plug-in's reports in order, e.g. "onLoginResult {...}", "onLogout", "onResult 10 pay success". */
	public synchronized List<String> getReportedCalls() {
		return new ArrayList<>(reported);
	}

	public synchronized void clearReportedCalls() {
		reported.clear();
	}

	// The host's side: the game activity's lifecycle, forwarded to the plug-in's callback.
	public void onResume() {
		if (activityCallback != null) {
			activityCallback.onResume();
		}
	}

	public void onPause() {
		if (activityCallback != null) {
			activityCallback.onPause();
		}
	}

	public void onDestroy() {
		if (activityCallback != null) {
			activityCallback.onDestroy();
		}
	}
}
