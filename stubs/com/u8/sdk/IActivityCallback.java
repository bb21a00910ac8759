// Stand-in for the U8 SDK framework's IActivityCallback (the host program that loads this plug-in
// into a game): the game activity's lifecycle steps that U8SDK forwards to the plug-in.
package com.u8.sdk;

public interface IActivityCallback {
	void onCreate();

	void onResume();

	void onPause();

	void onDestroy();
}
