/*
 * Login callback with two outcomes: success carrying the LeduUserInfo, or failure with no detail.
 */
package com.tormetra.android.ledu.gamesdk.api;

import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;

public interface OnLoginListener {

	void loginSuccess(LeduUserInfo userInfo);

	void loginFail();
}
