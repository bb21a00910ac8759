/*
 * Sets up the Ledu platform from the SDK parameters when the app is created, and passes each
 * application lifecycle event on to the U8SDK singleton. onCreate lets U8SDK handle app creation
 * before it reads the SDK parameters. It then puts the orientation, toolbar, tourist and reyun
 * flags into a LeduAppInfo, and gives the game id, key, secret and ucode to this application and
 * to LeduCommplatform. Each other override calls super first and then forwards the event.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.tormetra.android.ledu.gamesdk.LeduAppInfo;
import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;

public class LeduProxyApplication extends LeduGameSdkApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		U8SDK.getInstance().onAppCreate(this);
		SDKParams params = U8SDK.getInstance().getSDKParams();

		LeduAppInfo leduAppInfo = new LeduAppInfo();

		leduAppInfo.setScreenOrientation(params.getInt("LEDU_SCREENORIENTATION"));

		leduAppInfo.setNeedToolbar(params.getBoolean("LEDU_NEED_TOOLBAR"));

		leduAppInfo.setNeedTourist(params.getBoolean("LEDU_NEED_TOURIST"));

		leduAppInfo.setNeedReyun(params.getBoolean("LEDU_NEED_REYUN"));

		setGameID(params.getString("LEDU_GAME_ID"));

		setGameKey(params.getString("LEDU_GAME_KEY"));

		setGameSecret(params.getString("LEDU_GAME_SECRET"));

		setUCode(params.getString("LEDU_UCODE"));

		// parseCommentParams takes the same four strings as the setters above, but in the order
		// id, ucode, secret, key.
		LeduCommplatform.getInstance(this).parseCommentParams(params.getString("LEDU_GAME_ID"),
				params.getString("LEDU_UCODE"), params.getString("LEDU_GAME_SECRET"), params.getString("LEDU_GAME_KEY"));

		// initSdk runs last, after the credentials are parsed, and receives the flags gathered
		// above.
		LeduCommplatform.getInstance(this).initSdk(leduAppInfo);
	}
	
	@Override
	public void attachBaseContext(Context base){
		super.attachBaseContext(base);
		U8SDK.getInstance().onAppAttachBaseContext(this, base);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}
	
	@Override
	public void onTerminate(){
		super.onTerminate();
		U8SDK.getInstance().onTerminate();
	}
	
}
