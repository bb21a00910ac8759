/*
 * Publishes the running Application through a static field set in onCreate, and keeps the game
 * parameters in a static map shared by every instance, so values written by the setters can be
 * read from any class. getApplication returns null until the platform has called onCreate.
 */
package com.tormetra.android.ledu.gamesdk;

import android.app.Application;

import java.util.HashMap;

/**
 * The SDK's Application: keeps the running instance and the game's parameters (game_id, game_key,
 * game_secret, ucode), which the requests read with a (String) cast.
 */
public class LeduGameSdkApplication extends Application {

    private static LeduGameSdkApplication application;

    /**
     * Values must be Strings because readers cast them; the setters below only put Strings, but
     * the map is public and can also be written directly.
     */
    public static HashMap<String, Object> paramsMap = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static LeduGameSdkApplication getApplication() {
        return application;
    }

    public static HashMap<String, Object> getParamsMap() {
        return paramsMap;
    }

    public void setGameID(String gameID) {
        paramsMap.put("game_id", gameID);
    }

    public void setGameKey(String gameKey) {
        paramsMap.put("game_key", gameKey);
    }

    public void setGameSecret(String gameSecret) {
        paramsMap.put("game_secret", gameSecret);
    }

    public void setUCode(String uCode) {
        paramsMap.put("ucode", uCode);
    }

}
