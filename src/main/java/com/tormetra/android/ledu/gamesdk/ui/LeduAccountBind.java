/*
 * Screen where the user enters a platform user name and password to bind an account, typically a
 * tourist's, and be signed in with it. onCreate inflates md_account_bind, then initViews finds the
 * views and wires the username watcher, and setListeners attaches the button handlers. That order
 * matters because the listeners use the fields initViews fills. Submitting checks the input, posts
 * an MDAccountLoginMethod request and hands the JSON answer to parseLoginData. parseLoginData
 * writes the result into the shared LeduUserInfo, persists uuid and ssid, may start the toolbar
 * and asks the platform to refresh user and real-name info.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.tormetra.android.ledu.gamesdk.http.api.MDAccountLoginMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeduAccountBind extends LeduBaseActivity {

    // UI references.
    private TextView tv_title;
    private ImageView btn_back;
    private ImageView btn_close;
    private EditText et_username;
    private ImageView btn_del_username;
    private EditText et_passwd;
    private ImageView btn_hide_passwd;
    private Button btn_submit;

    /**
     * Tracks the password eye button. false means the text is shown plainly, matching the
     * transformation set in initViews.
     */
    private boolean is_hide_passwd = false;

    /**
     * Assigned in initViews, so it is null until onCreate has run; onResume relies on that order.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_account_bind"));

        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        // Orientation is requested before super.onResume, so the base show() runs with the
        // orientation already requested.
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
        // mContext must be set first, since every resource lookup below goes through it.
        mContext = this;
        tv_title = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_title"));
        tv_title.setText(mContext.getResources().getString(MDResourceUtil.getString(mContext, "maodou_gamecenter")));

        btn_back = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
        btn_close = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));

        et_username = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_username"));
        btn_del_username = (ImageView) findViewById(MDResourceUtil.getId(mContext, "btn_del_username"));

        et_passwd = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_passwd"));
        btn_hide_passwd = (ImageView) findViewById(MDResourceUtil.getId(mContext, "btn_hide_passwd"));
        // The password starts readable, in line with is_hide_passwd starting as false.
        et_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));

        // The clear button starts hidden because the field starts empty. The watcher then shows it
        // for any non-empty text.
        btn_del_username.setVisibility(View.INVISIBLE);
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the new text. Typing a single character
                // shows the button and deleting the last one hides it.
                if (et_username.getText().length() > 0) {
                    btn_del_username.setVisibility(View.VISIBLE);
                } else {
                    btn_del_username.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setListeners() {
        btn_del_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the watcher, which hides this button again.
                et_username.setText("");
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });

        btn_hide_passwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the state first, then picks the drawable and transformation for the new
                // state. true masks the text with PasswordTransformationMethod; false shows it
                // plainly.
                is_hide_passwd =! is_hide_passwd;
                if (is_hide_passwd) {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_hide"));
                    et_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_show"));
                    et_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                et_passwd.postInvalidate();
                // After the transformation is swapped, the caret is put back at the end of the
                // text so typing continues there. Text that is not Spannable is left as it is.
                CharSequence charSequence = et_passwd.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastDoubleClick filters repeated taps, so one press sends at most one request.
                if (!MDCommonUtil.isFastDoubleClick()) {
                    String username = et_username.getText().toString().trim();
                    // Both values are trimmed, so input of only spaces counts as empty and leading
                    // or trailing spaces are never sent.
                    String password  = et_passwd.getText().toString().trim();
                    // The user name is checked before the password, so when both are empty only
                    // the user-name tip appears.
                    if (TextUtils.isEmpty(username)) {
                        Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext, "username_cantempty_tips")),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext, "password_cantempty_tips")),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MDAccountLoginMethod m = new MDAccountLoginMethod();

                    m.password = password;
                    m.platform_user_name = username;
                    // For a tourist, the current uuid goes with the request, tying the bound
                    // account to the tourist's. For other users the field stays unset.
                    if (LeduCommplatform.getInstance(mContext).getUserInfo().isTourist()) {
                        m.uuid = LeduCommplatform.getInstance(mContext).getUserInfo().getUuid();
                    }

                    m.post(new MDLoadingHandler(LeduAccountBind.this){

                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            // The base handler's onSuccess runs first, then the body is parsed.
                            parseLoginData(content);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")),
                                    Toast.LENGTH_SHORT).show();
                            super.onFailure(error);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
                }
            }
        });
    }

    private void parseLoginData(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable body shows the network error text, unlike a server rejection. It also
            // leaves jo null, so nothing below runs.
            Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")),
                    Toast.LENGTH_SHORT).show();
        }

        if (jo!= null) {
            if (jo.optInt("code") != 200) {
                Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                // Success shows the local bind-success text rather than the server's msg, which is
                // used only for rejections.
                Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext, "account_bind_success_tips")),
                        Toast.LENGTH_SHORT).show();
                JSONObject joData = jo.optJSONObject("data");
                if (joData != null) {
                    String uuid = joData.optString("uuid");
                    String ssid = joData.optString("ssid");
                    long expireTime = joData.optLong("expireTime");
                    int hasMobile = joData.optInt("hasMobile", 0);
                    // Like hasMobile, hasRealInfo counts as true only when it is exactly 1; a
                    // missing key gives 0.
                    int hasRealInfo = joData.optInt("hasRealInfo", 0);
                    String realName = joData.optString("realName");
                    String idCard = joData.optString("idCard");
                    String userName = joData.optString("userName");
                    String showName = joData.optString("showName");
                    String showNameType = joData.optString("showNameType");
                    String headimg = joData.optString("headimg");
                    String nickname = joData.optString("nickname");
                    String platformUserName = joData.optString("platformUserName");
                    String bindMobile = joData.optString("mobile", "");

                    //将登录信息存入到单例
                    Boolean isLogin = false;
                    LeduUserInfo userInfo = LeduCommplatform.getInstance(this).getUserInfo();
                    // isLogin marks a first sign-in: it is true only when the shared user info
                    // held no uuid before this answer.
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
                    userInfo.setShowName(showName);
                    userInfo.setShowNameType(showNameType);
                    userInfo.setHeadimg(headimg);
                    userInfo.setNickname(nickname);
                    //绑定手机号
                    userInfo.setBindPhoneNum(bindMobile);

                    //单例
                    LeduCommplatform.getInstance(this).setUserInfo(userInfo);
                    //添加list
                    LeduCommplatform.getInstance(this).addAccountLogin(userInfo);
                    // 持久化
                    MDSharedPreferencesUtil.setParam(this, "uuid", uuid);
                    MDSharedPreferencesUtil.setParam(this, "ssid", ssid);

                    if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()) {
                        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
                    }

                    // This path asks for the refresh that includes real-name info, since it also
                    // stored realName, idCard and hasRealInfo.
                    LeduCommplatform.getInstance(getApplicationContext()).refreshUserInfoRealInfo(isLogin);
                }
            }
        }
    }
}
