package com.tormetra.android.ledu.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDQQLoginMethod;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives QQ's login answer and signs in with it through MDQQLoginMethod. The reply is handled
 * like the WeChat login reply (LeduLoginActivity.parseLoginWXData).
 */
public class LeduQQBaseUiListener implements IUiListener {

	private Context mContext;

	public LeduQQBaseUiListener(Context context) {
		mContext = context;
	}

	@Override
	public void onComplete(Object response) {
		JSONObject jo = (JSONObject) response;
		MDQQLoginMethod m = new MDQQLoginMethod();
		m.unionid = jo.optString("openid");
		m.access_token = jo.optString("access_token");
		m.token_expire_time = jo.optString("expires_in");
		m.post(new MDLoadingHandler((Activity) mContext) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				parseLoginQQData(content);
			}
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(mContext, mContext.getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")), Toast.LENGTH_SHORT).show();
				super.onFailure(error);
			}
		});
	}

	@Override
	public void onError(UiError e) {
		Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(mContext, "QQ登录取消", Toast.LENGTH_SHORT).show();
	}

	private void parseLoginQQData(String content) {
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			if (jo.optInt("code") != 200) {
				Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();

				JSONObject joData = jo.optJSONObject("data");
				if (joData != null) {
					String uuid = joData.optString("uuid");
					String ssid = joData.optString("ssid");

					long expireTime = joData.optLong("expireTime");

					int hasMobile = joData.optInt("hasMobile", 0);
					String mobile = joData.optString("mobile", "");

					String userName = joData.optString("userName");

					String showName = joData.optString("showName");
					String showNameType = joData.optString("showNameType");

					String headimg = joData.optString("headimg");
					String nickname = joData.optString("nickname");

					String platformUserName = joData.optString("platformUserName", "");

					Boolean isLogin = false;

					LeduUserInfo userInfo = LeduCommplatform.getInstance(mContext).getUserInfo();

					if (userInfo.getUuid() == null || userInfo.getUuid().length() == 0) {
						isLogin = true;
					}

					userInfo.setExpireTime(expireTime);
					userInfo.setHasMobile(hasMobile == 1 ? true : false);
					userInfo.setUserName(userName);
					userInfo.setSsid(ssid);
					userInfo.setUuid(uuid);
					userInfo.setLogin(true);
					userInfo.setPlatformUserName(platformUserName);
					userInfo.setBindPhoneNum(mobile);
					userInfo.setShowName(showName);
					userInfo.setShowNameType(showNameType);
					userInfo.setHeadimg(headimg);
					userInfo.setNickname(nickname);

					LeduCommplatform.getInstance(mContext).setUserInfo(userInfo);
					LeduCommplatform.getInstance(mContext).addAccountLogin(userInfo);

					MDSharedPreferencesUtil.setParam(mContext, "uuid", uuid);
					MDSharedPreferencesUtil.setParam(mContext, "ssid", ssid);

					if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()) {
						LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
					}
					LeduCommplatform.getInstance(mContext.getApplicationContext()).refreshUserInfo(isLogin);
				}
			}
		}
	}
}
