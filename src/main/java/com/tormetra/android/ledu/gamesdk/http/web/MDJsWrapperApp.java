/*
 * JavaScript bridge for the pay page, registered under MDGameSdkApp. Page calls arrive off the UI
 * thread, so the methods that touch the activity or WebView post their work to it. Several methods
 * cast the activity to LeduPayWeb and fail with ClassCastException if it is any other activity.
 * Only phoneCall checks jsAuth first.
 */
package com.tormetra.android.ledu.gamesdk.http.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.ui.LeduPayWeb;

public class MDJsWrapperApp extends MDJsWrapper {
	public static String jsClassName = "MDGameSdkApp";

	public MDJsWrapperApp(Activity ctx, WebView v) {
		super(ctx, v);
	}

	/**
	 * 关闭当前窗口
	 */
	@JavascriptInterface
	public void closeWindow(final int status) {
		// Status 1 checks the order stored on LeduPayWeb, but only if a payDoneHandler is set;
		// with no handler it does nothing. Any other status acts like the back key.
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (status == 1) {
					if (LeduCommplatform.getInstance(_ctx).payDoneHandler != null) {
						LeduCommplatform.getInstance(_ctx).checkOrder(((LeduPayWeb)_ctx).getOrderId() ,_ctx);
					}
				} else {
					_ctx.onBackPressed();	
				}
			}
		});
	}

	/**
	 * 显示第一页(回退到第一页:指原生的webview)
	 */
	@JavascriptInterface
	public void goFirstPage() {
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Moving back by the current index lands on history entry 0. For example, at index
				// 3 the offset is -3.
				_webView.goBackOrForward(-_webView.copyBackForwardList().getCurrentIndex());
			}
		});
	}

	/**
	 * 拨打电话
	 */
	@JavascriptInterface
	public void phoneCall(final String phonenum) {
		// The call is dialed only when jsAuth reports the page as coming from the platform server.
		if (!jsAuth())
			_ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).phoneCall(
							_ctx, phonenum);
				}
			});
	}
	
	/**
	 * 设置payOrderId
	 * @param order_id
	 */
	@JavascriptInterface
	public void setOrderId(String order_id) {
		// MDWebViewClient calls this after every page load. A null id is ignored, so the last
		// stored id is kept.
		if(order_id != null)
			((LeduPayWeb)_ctx).setOrderId(order_id);
	}
	
	/**
	 * 支付宝支付
	 * @param payStr 订单参数字符串
	 */
	@JavascriptInterface
	public void aliPayOnclick(String payStr) {
		// A null string is ignored, and any other text goes to LeduPayWeb.aliPay unchanged.
		if (payStr != null)
			((LeduPayWeb)_ctx).aliPay(payStr);
	}
	
	/**
	 * 微信支付
	 * @param payStr 订单参数字符串
	 */
	@JavascriptInterface
	public void weixinPayOnclick(String payStr) {
		// Only the exact text "null" is rejected here, unlike aliPayOnclick, which checks for a
		// null reference.
		if (!"null".equals(payStr)) {
			((LeduPayWeb)_ctx).weixinPay(payStr);
		}
	}

}
