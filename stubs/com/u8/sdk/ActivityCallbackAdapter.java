// Stand-in for the U8 SDK framework's ActivityCallbackAdapter (the host program that loads this
// plug-in into a game): an IActivityCallback whose methods do nothing, for the plug-in to override.
package com.u8.sdk;

public class ActivityCallbackAdapter implements IActivityCallback {
	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}
}
