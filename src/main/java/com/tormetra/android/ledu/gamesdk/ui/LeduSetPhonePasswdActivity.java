/*
 * Completes a mobile-number registration by having the user choose a password, and then logs that
 * account in from the server's reply. The views and listeners are set up in the same order as the
 * plain password screen. Submitting sends the trimmed password with the token and mobile stored in
 * LeduCommplatform, and adds the current uuid only when the launching intent carries
 * isTourist=true. On a 200 reply with a data object, parseLoginData copies the returned profile
 * into the shared LeduUserInfo and saves uuid and ssid to shared preferences. It then starts the
 * toolbar service when the settings require it, stores the new token and refreshes the mobile
 * state.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileNewRegisterFinishMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final step of mobile registration or tourist upgrade: the chosen password is sent, and the
 * server's login data becomes the current session.
 */
public class LeduSetPhonePasswdActivity extends LeduBaseActivity {

    /**
     * Holds this activity and is assigned in initViews, which onCreate calls before onResume reads
     * it.
     */
    private Context mContext;

    private TextView tv_title;
    private ImageView btn_back;
    private ImageView btn_close;
    private EditText et_new_passwd;
    private ImageView btn_hide_passwd;
    /**
     * True means the password is masked; it starts false to match the initial plain-text
     * transformation.
     */
    private boolean is_hide_passwd = false;
    private Button btn_submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_set_phone_passwd_activity"));
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        // The orientation setting is read on each resume: 18 selects portrait, and any other value
        // selects landscape.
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

    private void initViews() {
        mContext = this;

        tv_title = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_title"));
        tv_title.setText(mContext.getResources().getString(MDResourceUtil.getString(mContext, "set_passwd")));
        btn_back = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
        btn_close = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));
        et_new_passwd = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_new_passwd"));
        btn_hide_passwd = (ImageView) findViewById(MDResourceUtil.getId(mContext, "btn_hide_passwd"));
        et_new_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
    }

    private void setListeners() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back and close buttons both just call close() from the base activity.
                LeduSetPhonePasswdActivity.this.close();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeduSetPhonePasswdActivity.this.close();
            }
        });

        btn_hide_passwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After the flip, true masks the text and shows the hide icon, and false shows
                // plain text and the show icon.
                is_hide_passwd = !is_hide_passwd;
                if (is_hide_passwd) {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_hide"));
                    et_new_passwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_show"));
                    et_new_passwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                et_new_passwd.postInvalidate();
                // 密码属性切换后将光标设置在最后
                CharSequence charSequence = et_new_passwd.getText();
                // The cursor is moved to the end only when the text is Spannable, because
                // Selection requires it.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that isFastDoubleClick flags as too fast are ignored, so a quick double
                // tap does not post twice.
                if (!MDCommonUtil.isFastDoubleClick()) {
                    // Surrounding spaces are trimmed before the check, so whitespace-only input
                    // counts as empty and gets the empty-password tip.
                    String passwd = et_new_passwd.getText().toString().trim();
                    if (TextUtils.isEmpty(passwd)) {
                        Toast.makeText(mContext,
                                getResources().getString(MDResourceUtil.getString(mContext,
                                        "password_cantempty_tips")), Toast.LENGTH_SHORT).show();
                    } else {
                        MDMobileNewRegisterFinishMethod method = new MDMobileNewRegisterFinishMethod();
                        method.password = passwd;
                        // The extra defaults to false, so uuid is assigned only for a caller that
                        // passes isTourist=true; otherwise the request's uuid field is not set
                        // here.
                        if (getIntent().getBooleanExtra("isTourist", false))
                            method.uuid = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid();
                        // Token and mobile come from LeduCommplatform, so they must be stored
                        // there before this screen submits.
                        method.token = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getToken();
                        method.mobile = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMobile();
                        method.post(new MDLoadingHandler(LeduSetPhonePasswdActivity.this) {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                // The HTTP call succeeded, but parseLoginData still checks the
                                // server's code before anything is stored.
                                parseLoginData(response);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // A network failure shows a connectivity toast, and the base
                                // handler then runs its own failure handling.
                                Toast.makeText(mContext,
                                        getResources().getString(MDResourceUtil.getString(mContext,
                                                "network_cannot_connect")), Toast.LENGTH_SHORT).show();
                                super.onFailure(e);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Turns a successful registration reply into a logged-in session by updating the shared user
     * info, preferences, toolbar and token, in that order.
     */
    private void parseLoginData(String response) {

        JSONObject jo = null;
        try {
            jo = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Invalid JSON leaves jo null after the stack trace is printed, so nothing is shown or
        // stored.
        if (jo != null) {
            // A missing "code" reads as 0 and counts as failure; that branch only shows the
            // server's "msg".
            if (jo.optInt("code") != 200) {
                Toast.makeText(LeduGameSdkApplication.getApplication(), jo.optString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                // On success, the server's "msg" is shown as well, not a local success string, and
                // the toast uses the application context.
                Toast.makeText(LeduGameSdkApplication.getApplication(), jo.optString("msg"), Toast.LENGTH_SHORT).show();
                JSONObject joData = jo.optJSONObject("data");
                if (joData != null) {
                    // optString without a fallback returns "" for an absent key, so a missing
                    // field overwrites the stored value with an empty string; a missing expireTime
                    // likewise becomes 0.
                    String uuid = joData.optString("uuid");
                    String ssid = joData.optString("ssid");

                    long expireTime = joData.optLong("expireTime");
                    // Flags default to 0 when absent, and only exactly 1 maps to true below; for
                    // example, hasMobile 2 becomes false.
                    int hasMobile = joData.optInt("hasMobile", 0);
                    String userName = joData.optString("userName");
                    int hasRealInfo = joData.optInt("hasRealInfo", 0);
                    String realName = joData.optString("realName");
                    String idCard = joData.optString("idCard");
                    String showName = joData.optString("showName");
                    String showNameType = joData.optString("showNameType");
                    String headimg = joData.optString("headimg");
                    String nickname = joData.optString("nickname");
                    String platformUserName = joData.optString("platformUserName", "");
                    String mobile = joData.optString("mobile", "");//获取手机号


                    // The shared user object is changed in place and then stored again; every
                    // field below comes from this reply.
                    LeduUserInfo userInfo = LeduCommplatform.getInstance(this).getUserInfo();

                    userInfo.setExpireTime(expireTime);
                    userInfo.setHasMobile(hasMobile == 1);
                    userInfo.setHasRealInfo(hasRealInfo == 1);
                    userInfo.setRealName(realName);
                    userInfo.setIdCard(idCard);
                    userInfo.setUserName(userName);
                    userInfo.setSsid(ssid);
                    userInfo.setUuid(uuid);
                    // Marks the session as logged in, because this reply carries a full login for
                    // the new account.
                    userInfo.setLogin(true);
                    userInfo.setShowName(showName);
                    userInfo.setShowNameType(showNameType);
                    userInfo.setHeadimg(headimg);
                    userInfo.setNickname(nickname);
                    userInfo.setPlatformUserName(platformUserName);
                    userInfo.setBindPhoneNum(mobile);

                    LeduCommplatform.getInstance(this).setUserInfo(userInfo);

                    // The completed user is also recorded as an account login, after setUserInfo
                    // has stored it.
                    LeduCommplatform.getInstance(this).addAccountLogin(userInfo);

                    // uuid and ssid are written to shared preferences under the keys "uuid" and
                    // "ssid", separately from the in-memory user info.
                    MDSharedPreferencesUtil.setParam(LeduGameSdkApplication.getApplication(), "uuid", uuid);
                    MDSharedPreferencesUtil.setParam(LeduGameSdkApplication.getApplication(), "ssid", ssid);

                    // The toolbar service starts only when the SDK settings ask for a toolbar.
                    if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()) {
                        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
                    }

                    // The token comes from the reply's data; if it is absent, optString stores an
                    // empty string.
                    LeduCommplatform.getInstance(this).setToken(joData.optString("token"));
                    // Runs last, after the user info, preferences and token have all been updated
                    // from this reply.
                    LeduCommplatform.getInstance(this).refreshUserInfoMobile(true);
                }
            }
        }
    }

}
