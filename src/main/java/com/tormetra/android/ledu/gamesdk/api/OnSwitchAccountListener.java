/*
 * Single callback carrying a result code and the LeduUserInfo of the account switched to.
 */
package com.tormetra.android.ledu.gamesdk.api;

import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;

public interface OnSwitchAccountListener {

	void switchAccountCallBack(int expCode, LeduUserInfo userInfo);
}
