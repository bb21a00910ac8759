/*
 * Turns a broadcast carrying the WeChat sign-in result into a platform login. onReceive keeps the
 * context and hands the intent to wxAccountLogin, which copies the extras into an
 * MDWeixinLoginMethod request and posts it. The success callback passes the server's JSON to
 * parseLoginWXData. That method fills the shared LeduUserInfo held by LeduCommplatform, adds it to
 * the account list, stores uuid and ssid in shared preferences, may start the toolbar service and
 * finally asks the platform to refresh user info. The callbacks reuse the saved mContext, so it
 * must still be the receiving context when they fire.
 */
package com.tormetra.android.ledu.gamesdk.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;
import com.tormetra.android.ledu.gamesdk.util.MDWeixinLoginMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginSccessBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set on each onReceive and read later by the request callbacks for toasts, resources and the
     * loading handler.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TAGO", "已经接收到成功的广播");
        // Must be assigned before wxAccountLogin runs, because the handler built there casts it to
        // Activity.
        mContext = context;
        //微信返回数据
        wxAccountLogin(false, intent);
    }

    /**
     * 返回微信登陆数据
     * bIsCover 是否是游客的账号和微信账号关联
     */
    private void wxAccountLogin(boolean bIsCover, Intent intent) {
        MDWeixinLoginMethod m = new MDWeixinLoginMethod();
        m.access_token = intent.getStringExtra("access_token");
        m.extra = intent.getStringExtra("extra");
        m.nickname = intent.getStringExtra("nickname");
        m.openid = intent.getStringExtra("openid");
        m.refresh_token = intent.getStringExtra("refresh_token");
        // The expire time arrives as an int extra, so a missing extra becomes the string "0".
        m.token_expire_time = Integer.toString(intent.getIntExtra("token_expire_time", 0));
        m.unionid = intent.getStringExtra("unionid");

        // The tourist uuid is attached only when the current user is a tourist and bIsCover is
        // true. onReceive passes false, so requests from the broadcast carry no uuid.
        if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().isTourist() && bIsCover) {
            m.uuid = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid();
        }
        // The cast requires that the context given to onReceive be an Activity; any other context
        // throws ClassCastException here.
        m.post(new MDLoadingHandler((Activity) mContext) {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                parseLoginWXData(content);
            }

            @Override
            public void onFailure(Throwable error) {
                // The network error toast is shown before the base handler's own failure handling
                // runs.
                Toast.makeText(mContext, mContext.getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")), Toast.LENGTH_SHORT).show();
                super.onFailure(error);
            }
        });
    }

    public void parseLoginWXData(String content) {
        JSONObject jo = null;
        try {
            // A body that is not JSON leaves jo null, and the method then does nothing at all,
            // with no toast.
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {
            if (jo.optInt("code") != 200) {
                Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                // On success the server's msg is shown as well, so both branches toast the same
                // field.
                Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
                JSONObject joData = jo.optJSONObject("data");
                if (joData != null) {
                    String uuid = joData.optString("uuid");
                    String ssid = joData.optString("ssid");
                    long expireTime = joData.optLong("expireTime");
                    // Only 1 counts as having a mobile; a missing key gives 0 and so false, as
                    // does any other value.
                    int hasMobile = joData.optInt("hasMobile", 0);
                    String mobile = joData.optString("mobile", "");
                    String userName = joData.optString("userName");
                    String showName = joData.optString("showName");
                    String showNameType = joData.optString("showNameType");
                    String headimg = joData.optString("headimg");
                    String nickname = joData.optString("nickname");
                    String platformUserName = joData.optString("platformUserName", "");

                    //将登录信息存入到单例
                    Boolean isLogin = false;
                    LeduUserInfo userInfo = LeduCommplatform.getInstance(mContext).getUserInfo();
                    // isLogin is true only when no uuid was held before this answer. This lets
                    // refreshUserInfo tell a fresh sign-in from an update to an existing session.
                    if (userInfo.getUuid() == null || userInfo.getUuid().length() == 0) {
                        isLogin = true;
                    }
                    // Real-name fields are not touched on this path, so any values already in the
                    // shared user info stay as they were.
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

                    //单例
                    LeduCommplatform.getInstance(mContext).setUserInfo(userInfo);
                    //添加list
                    LeduCommplatform.getInstance(mContext).addAccountLogin(userInfo);
                    // 持久化
                    MDSharedPreferencesUtil.setParam(mContext, "uuid", uuid);
                    MDSharedPreferencesUtil.setParam(mContext, "ssid", ssid);

                    // The toolbar starts only when the settings ask for it, and only after uuid
                    // and ssid have been stored.
                    if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()) {
                        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
                    }

                    LeduCommplatform.getInstance(mContext.getApplicationContext()).refreshUserInfo(isLogin);
                }
            }
        }
    }
}
