/*
 * Single callback receiving a result code and the LeduOrderInfo it refers to.
 */
package com.tormetra.android.ledu.gamesdk.api;

import com.tormetra.android.ledu.gamesdk.entity.LeduOrderInfo;

public interface OnPayDoneListener {

	void payDoneCallBack(int expCode, LeduOrderInfo orderInfo);
}
