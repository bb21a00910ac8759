/*
 * Screen that signs the user in silently with the uuid and ssid saved in shared preferences.
 * onCreate shows the test layout and at once posts an MDUserLoginMethod request, whose answer goes
 * to parseLoginData. An accepted answer updates the shared LeduUserInfo, the account list and the
 * stored uuid and ssid, then may start the toolbar and refreshes user info. A rejected or
 * unreadable answer opens LeduLoginActivity and closes this screen, while a network failure opens
 * LeduTipsDialog instead.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDUserLoginMethod;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeduAutoLoginActivity extends LeduBaseActivity {


    public LeduUserInfo userInfo = new LeduUserInfo();

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "test"));
        autoLogin();
    }

    @Override
    public void onResume() {
        if (LeduCommplatform.getInstance(mContext).getMdGameSdkSettings().getScreenOrientation() == 18) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void autoLogin() {
        MDUserLoginMethod m = new MDUserLoginMethod();
        // When nothing is saved, both values are empty strings and the request is still sent with
        // them; the server's answer decides what follows.
        m.uuid = (String) MDSharedPreferencesUtil.getParam(this, "uuid", "");
        m.ssid = (String) MDSharedPreferencesUtil.getParam(this, "ssid", "");

        m.post(new MDLoadingHandler(this) {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                parseLoginData(content);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // The dialog is started through the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK. The action extra 22 is what LeduTipsDialog receives.
                Intent i = new Intent();
                i.setClass(LeduGameSdkApplication.getApplication(), LeduTipsDialog.class);
                i.putExtra("action", 22);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LeduGameSdkApplication.getApplication().startActivity(i);
            }
        });
    }

    private void parseLoginData(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            // An answer that can't be read signs nobody in: back to the login screen.
            startActivity(new Intent(this, LeduLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            close();
        }

        if (jo != null) {
            // Any code other than 200 shows the server's msg, then sends the user to the manual
            // login screen and closes this one.
            if (jo.optInt("code") != 200) {
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();

                Intent i = new Intent();
                i.setClass(this, LeduLoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                close();

            } else {
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
                JSONObject joData = jo.optJSONObject("data");
                if (joData != null) {
                    String uuid = joData.optString("uuid");
                    String ssid = joData.optString("ssid");
                    long expireTime = joData.optLong("expireTime");
                    int hasMobile = joData.optInt("hasMobile", 0);
                    // Like hasMobile, hasRealInfo is true only when it is exactly 1; missing keys
                    // give 0.
                    int hasRealInfo = joData.optInt("hasRealInfo", 0);
                    String realName = joData.optString("realName");
                    String idCard = joData.optString("idCard");
                    String mobile = joData.optString("mobile", "");
                    String userName = joData.optString("userName");
                    String showName = joData.optString("showName");
                    String showNameType = joData.optString("showNameType");
                    String headimg = joData.optString("headimg");
                    String nickname = joData.optString("nickname");
                    String platformUserName = joData.optString("platformUserName", "");

                    //将登录信息存入到单例
                    Boolean isLogin = false;
                    LeduUserInfo userInfo = LeduCommplatform.getInstance(this).getUserInfo();
                    // isLogin is true only when no uuid was held before, marking a first sign-in
                    // for refreshUserInfo.
                    if (userInfo.getUuid() == null || userInfo.getUuid().length() == 0) {
                        isLogin = true;
                    }
                    userInfo.setExpireTime(expireTime);
                    userInfo.setHasMobile(hasMobile == 1 ? true : false);
                    userInfo.setHasRealInfo(hasRealInfo == 1 ? true : false);
                    userInfo.setRealName(realName);
                    userInfo.setIdCard(idCard);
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
                    LeduCommplatform.getInstance(this).setUserInfo(userInfo);
                    //添加list
                    LeduCommplatform.getInstance(this).addAccountLogin(userInfo);
                    // 持久化
                    MDSharedPreferencesUtil.setParam(this, "uuid", uuid);
                    // The returned uuid and ssid overwrite the saved pair, so the next automatic
                    // login uses what the server sent this time.
                    MDSharedPreferencesUtil.setParam(this, "ssid",ssid);

                    if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()) {
                        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
                    }

                    // refreshUserInfo is called here even though real-name fields were stored, as
                    // in the WeChat path.
                    LeduCommplatform.getInstance(getApplicationContext()).refreshUserInfo(isLogin);
                }
            }
        }
    }
}
