/*
 * Drives the SDK's start-up the way a host game would, inside a Robolectric test. A local
 * PlatformServer is started with the game credentials from the U8 params, and system properties
 * point the SDK at it. Then initSDK and login() run, and the login screen they open is filled in
 * and submitted. Each network step is followed by waitForServer, because answers come back as
 * callbacks posted to the main looper, which Robolectric runs only when it is idled. The outcome
 * is printed rather than asserted: the latest toast and the calls reported to U8SDK.
 */
package com.tormetra.android.ledu.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.platformserver.PlatformServer;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as the U8 framework does it in a game: Robolectric boots the app from the
 * manifest (LeduProxyApplication, with the U8 params of developer_config.properties), then the
 * game calls LeduSDK.initSDK and LeduSDK.login(). The platform server stand-in answers on
 * 127.0.0.1; the account given with -Dledu.user and -Dledu.password signs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LeduStartExample {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("ledu.user", "player1");
		String password = System.getProperty("ledu.password", "secret1");
		U8SDK u8 = U8SDK.getInstance();

		// The server gets the same id, key and secret that the SDK params hold, so requests the
		// SDK builds from those params match on the server side.
		PlatformServer server = new PlatformServer(u8.getSDKParams().getString("LEDU_GAME_ID"),
				u8.getSDKParams().getString("LEDU_GAME_KEY"), u8.getSDKParams().getString("LEDU_GAME_SECRET"));
		server.start();
		// Both URLs are set before initSDK, so they are in place from the SDK's first request.
		System.setProperty("ledu.server.url", server.getBaseUrl());
		System.setProperty("ledu.weixin.url", server.getBaseUrl());
		server.addUser(user, password);

		LeduSDK.getInstance().initSDK(u8.getSDKParams());
		waitForServer();
		LeduSDK.getInstance().login();

		Application app = RuntimeEnvironment.getApplication();
		// Robolectric records started activities instead of launching them, so the Intent from
		// login() is taken here and the activity is built from it below.
		Intent opened = shadowOf(app).getNextStartedActivity();
		System.out.println("SDK opened: " + opened.getComponent().getClassName());

		Activity login = Robolectric.buildActivity(
				Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
		// Boolean.getBoolean is true only when the property is the string "true" in any case; then
		// the password gets an extra "x", e.g. secret1x, to drive the failed-login path.
		boolean wrong = Boolean.getBoolean("ledu.wrongPassword");
		((EditText) login.findViewById(MDResourceUtil.getId("et_account"))).setText(user);
		((EditText) login.findViewById(MDResourceUtil.getId("et_account_passwd"))).setText(wrong ? password + "x" : password);
		login.findViewById(MDResourceUtil.getId("btn_account_login_submit")).performClick();
		waitForServer();

		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("U8 callbacks: " + u8.getReportedCalls());
		server.stop();
	}

	/** Lets the SDK's requests answer and their callbacks run on the main looper. */
	private static void waitForServer() throws InterruptedException {
		// Twenty rounds of 100 ms give the worker threads about two seconds, and the main looper
		// is idled after each sleep so posted results run as they arrive.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
