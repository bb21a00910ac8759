/*
 * Single callback that takes one boolean, isCover, and returns nothing.
 */
package com.tormetra.android.ledu.gamesdk.api;

public interface OnRecordCoverListener {

	void recordCoverCallBack(boolean isCover);
}
