/*
 * Single callback handed the LeduUserInfo once a login has completed.
 */
package com.tormetra.android.ledu.gamesdk.api;

import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;

public interface OnLoginDoneListener {

	void LoginDoneCallBack(LeduUserInfo userInfo);
}
