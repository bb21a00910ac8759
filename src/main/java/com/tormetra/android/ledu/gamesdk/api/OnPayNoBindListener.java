/*
 * Single callback given a Context, so an implementation can open its own screen, and the
 * LeduOrderInfo concerned.
 */
package com.tormetra.android.ledu.gamesdk.api;

import android.content.Context;

import com.tormetra.android.ledu.gamesdk.entity.LeduOrderInfo;

public interface OnPayNoBindListener {

	void payNoBindCallBack(Context context, LeduOrderInfo orderInfo);
}
