// Stand-in for Alipay's PayTask (the billing app, com.alipay.sdk.app): pay() opens nothing and
// answers unpaid (resultStatus 6001, user cancel) unless a test set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** The answer of the next pay() call only; after it, pay() answers unpaid again. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	/**
	 * orderInfo and showLoading are ignored here, while Alipay's pay() pays the order that
	 * orderInfo describes.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : UNPAID;
			nextResult = null;
			return result;
		}
	}
}
