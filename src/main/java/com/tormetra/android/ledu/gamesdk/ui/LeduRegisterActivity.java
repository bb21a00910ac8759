/*
 * Runs the SDK's account registration screen, which has two tabs: one registers by mobile number
 * and SMS code, the other by username and password. onCreate must run findViews, initViews and
 * setListeners in that order, because each step uses view fields set by the step before. Each
 * submit handler checks the input locally, posts a request through an MD*Method object, and passes
 * the response text to a parse method that updates LeduCommplatform. The "isTourist" intent extra
 * turns the screen into a binding flow for the current guest account. A Handler and Runnable pair
 * drives a per-second countdown that keeps the code button disabled after a code is sent.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileNewRegisterCheckMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileSendMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDUserNameRegisterMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is null until findViews and initViews have run, so no listener or parse method
 * can run before onCreate finishes wiring the views.
 */
public class LeduRegisterActivity extends LeduBaseActivity {

    private Button btn_username_reg;
    private Button btn_phone_reg;
    private CheckBox cb_agreement, cb_phone_agreement;

    /* phone register view */
    private Button btn_phone_reg_submit;
    private Button btn_getcaptcha;
    private EditText et_phonenum;
    private EditText et_captcha;
    private TextView tv_phone_agreement;
    private ImageView btn_del_phone;
    /* username reg */
    private Button btn_username_reg_submit;
    private EditText et_username;
    private EditText et_password;
    private TextView tv_agreement;
    private ImageView btn_del_account;
    private ImageView btn_hide_passwd;
    private TextView tv_has_account;
    private LinearLayout layout_has_account;

    private LinearLayout layout_phone_reg;
    private LinearLayout layout_username_reg;
    private Context mContext;
    /**
     * Holds the active tab: true for phone, false for username. initViews sets it before any
     * listener is attached, so click handlers never see it null. Each submit button acts only when
     * this flag matches its own tab.
     */
    private Boolean isPhoneReg;
    /**
     * Starts false, so the first click on the eye icon sets it to true and masks the password.
     */
    private boolean is_hide_passwd = false;

    /**
     * Counts down the seconds of the code-button lockout. The runnable lowers it once per tick and
     * puts it back to 60 when the lockout ends.
     */
    private int recLen = 60;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper. That lets
     * the runnable change views directly.
     */
    private Handler handler = new Handler();
    private LinearLayout layout_titlebar;
    private TextView tv_title;
    private ImageView btn_close;
    private ImageView btn_back;
    /**
     * Each tick either shows the remaining seconds or ends the lockout. Trace: parseGetCodeData
     * posts the first tick with no delay, and 60 becomes 59, giving "(59)". Ticks follow one
     * second apart. The tick that enters with recLen 2 shows "(1)". The next one enters with 1,
     * takes the else branch, and enables the button about 59 seconds after the first tick.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (recLen > 1) {
                recLen--;
                Resources res = getBaseContext().getResources();
                ColorStateList csl = res.getColorStateList(MDResourceUtil
                        .getColor(mContext, "md_reget_code"));
                // getColorStateList may come back null for this resource, and in that case the
                // button keeps its current text colour.
                if (csl != null)
                    btn_getcaptcha.setTextColor(csl);
                btn_getcaptcha.setText(getResources().getString(
                        MDResourceUtil.getString(mContext,
                                "change_phone_reget_code"))
                        + "(" + recLen + ")");
                // Disabling on every tick keeps the button locked even if something else enabled
                // it during the countdown.
                btn_getcaptcha.setEnabled(false);
                // Schedules the next tick. This self-post is what keeps the countdown going.
                handler.postDelayed(this, 1000);
            } else {
                Resources res = getBaseContext().getResources();
                ColorStateList csl = res.getColorStateList(MDResourceUtil
                        .getColor(mContext, "md_get_code"));
                if (csl != null)
                    btn_getcaptcha.setTextColor(csl);
                btn_getcaptcha.setText(getResources().getString(
                        MDResourceUtil.getString(mContext, "getpassword")));
                btn_getcaptcha.setEnabled(true);
                // Puts the counter back so the next successful code request starts a full
                // 60-second countdown again.
                recLen = 60;
                // Drops any pending post of this runnable, so no tick remains queued after the
                // lockout ends.
                handler.removeCallbacks(runnable);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every id are looked up by name through MDResourceUtil, so the names used
        // here must match the resource names in the layout.
        setContentView(MDResourceUtil.getLayout(this, "md_user_register"));
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViews();
        initViews();
        setListeners();
    }

    private void findViews() {
        // mContext is set here, the first method that runs, because the runnable, the listeners
        // and switchToAnother all use it.
        mContext = this;
        
        layout_phone_reg = (LinearLayout) findViewById(MDResourceUtil.getId(this,
                "layout_phone_reg"));
        layout_username_reg = (LinearLayout) findViewById(MDResourceUtil.getId(
                this, "layout_username_reg"));
        
        layout_titlebar = (LinearLayout) findViewById(MDResourceUtil.getId(this, "md_titlebar"));
        // The title view is searched inside the title bar only, so this needs the title bar to
        // have been found on the line above.
        tv_title = (TextView) layout_titlebar.findViewById(MDResourceUtil.getId(this, "md_title"));
        btn_close = (ImageView) findViewById(MDResourceUtil.getId(this, "md_close_btn"));
        btn_back = (ImageView) findViewById(MDResourceUtil.getId(this, "md_back_btn"));
        
        layout_has_account = (LinearLayout) findViewById(MDResourceUtil.getId(
                this, "layout_has_account"));
        
        // Searched inside layout_has_account, so that layout must exist in md_user_register.
        tv_has_account = (TextView) layout_has_account.findViewById(MDResourceUtil.getId(
                this, "tv_has_account"));
        
        //show has account line
        if(getIntent().getBooleanExtra("isTourist", false)){
        	layout_has_account.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        // Shows the clear button only while the phone field has text. The same rule applies to the
        // username field below.
        et_phonenum.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_phonenum.getText().length() > 0) {
                    btn_del_phone.setVisibility(View.VISIBLE);
                } else {
                    btn_del_phone.setVisibility(View.INVISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        
        et_username.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_username.getText().length() > 0) {
                    btn_del_account.setVisibility(View.VISIBLE);
                } else {
                    btn_del_account.setVisibility(View.INVISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Toggles between masked and plain password text and swaps the eye icon to match.
        btn_hide_passwd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                is_hide_passwd = !is_hide_passwd;
                if (is_hide_passwd) {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil
                            .getDrawable("md_input_hide"));
                    et_password
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                } else {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil
                            .getDrawable("md_input_show"));
                    et_password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                }
                // Requests a redraw so the new transformation shows at once.
                et_password.postInvalidate();
                CharSequence charSequence = et_password.getText();
                // Changing the transformation can move the cursor, so it is put back at the end of
                // the text whenever the text is a Spannable.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        btn_username_reg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both tab buttons go through switchToAnother, which updates the layouts and tab
                // styling from this flag.
                isPhoneReg = false;
                switchToAnother(isPhoneReg);
            }
        });

        btn_phone_reg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPhoneReg = true;
                switchToAnother(isPhoneReg);
            }
        });

        // The back and close buttons both call close() from the base activity.
        btn_back.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                close();
            }
        });
        
        btn_close.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                close();
            }
        });

        btn_del_account.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                et_username.setText("");
            }
        });

        btn_del_phone.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                et_phonenum.setText("");
            }
        });

        btn_getcaptcha.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A click that MDCommonUtil.isFastDoubleClick reports as too close to the last one
                // is ignored, so quick taps do not send several SMS requests.
                if (!MDCommonUtil.isFastDoubleClick()) {
                    String mobile = et_phonenum.getText().toString().trim();

                    // Only emptiness is checked here. The number-only input type set in initViews
                    // limits which characters can be typed.
                    if (TextUtils.isEmpty(mobile)) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(
                                                        LeduRegisterActivity.this,
                                                        "mobile_cantempty_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Asks the server to send a code to this number. The countdown starts in
                        // parseGetCodeData, and only after the server answers with code 200.
                        MDMobileSendMethod m = new MDMobileSendMethod();
                        m.mobile = mobile;
                        m.post(new MDLoadingHandler(LeduRegisterActivity.this) {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                // The response is parsed after the handler's own onSuccess has
                                // run.
                                parseGetCodeData(content);
                            }

                            // On a network failure a toast is shown first, then the failure is
                            // passed on to the handler's own onFailure.
                            public void onFailure(Throwable error) {
                                Toast.makeText(
                                        mContext,
                                        getResources()
                                                .getString(
                                                        MDResourceUtil
                                                                .getString(
                                                                        mContext,
                                                                        "network_cannot_connect")),
                                        Toast.LENGTH_SHORT).show();
                                super.onFailure(error);
                            }
                        });
                    }
                }
            }
        });

        tv_agreement.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(mContext, LeduTipsDialog.class);
                // Opens LeduTipsDialog with action 23. Both agreement links use this same request.
                i.putExtra("action", 23);
                startActivity(i);
            }
        });

        tv_has_account.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                // LeduAccountBind is started in a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(mContext, LeduAccountBind.class);
                startActivity(i);
            }
        });
        
        tv_phone_agreement.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(mContext, LeduTipsDialog.class);
                i.putExtra("action", 23);
                startActivity(i);
            }
        });

        btn_phone_reg_submit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // This button lives in the phone layout, and it does nothing unless the phone tab
                // is active.
                if (isPhoneReg) {
                    if(MDCommonUtil.isFastDoubleClick()) return;

                    String mobile = et_phonenum.getText().toString().trim();
                    String code = et_captcha.getText().toString().trim();
                    Boolean agree = cb_phone_agreement.isChecked();

                    // Checks run in a fixed order (agreement, empty number, leading "1", empty
                    // code), and only the first failure is shown. For example, with the agreement
                    // unchecked and the number empty, only "agreement_tips" appears.
                    if (!agree) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(mContext, "agreement_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(mobile)) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(mContext, "mobile_cantempty_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else if (!mobile.startsWith("1")) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(mContext, "mobile_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(code)) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(mContext, "password_cantempty_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Sends the number and the code to be checked. On success
                        // parseCodeCheckData stores the returned token.
                        MDMobileNewRegisterCheckMethod m = new MDMobileNewRegisterCheckMethod();
                        m.code = code;
                        m.mobile = mobile;

                        // The number is stored on LeduCommplatform before the request is sent, so
                        // it stays stored even if the check later fails.
                        LeduCommplatform.getInstance(mContext).setMobile(mobile);

                        m.post(new MDLoadingHandler(LeduRegisterActivity.this) {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                parseCodeCheckData(content);
                            }

                            public void onFailure(Throwable error) {
                                Toast.makeText(
                                        mContext,
                                        getResources()
                                                .getString(
                                                        MDResourceUtil
                                                                .getString(
                                                                        mContext,
                                                                        "network_cannot_connect")),
                                        Toast.LENGTH_SHORT).show();
                                super.onFailure(error);
                            }
                        });
                    }
                }
            }
        });

        btn_username_reg_submit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // This button lives in the username layout, and it does nothing unless the
                // username tab is active.
                if (!isPhoneReg) {
                    if(MDCommonUtil.isFastDoubleClick()) return;

                    String username = et_username.getText().toString().trim();
                    String password = et_password.getText().toString().trim();
                    Boolean agree = cb_agreement.isChecked();

                    if (!agree) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(mContext, "agreement_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(username)) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(mContext, "username_cantempty_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else if (username.startsWith("0") || username.startsWith("1") || username.startsWith("2")
                            || username.startsWith("3") || username.startsWith("4") || username.startsWith("5")
                            || username.startsWith("6") || username.startsWith("7") || username.startsWith("8")
                            || username.startsWith("9")) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(mContext, "username_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        MDResourceUtil
                                                .getString(mContext, "password_cantempty_tips")),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        MDUserNameRegisterMethod m = new MDUserNameRegisterMethod();
                        m.password = password;
                        m.platform_user_name = username;
                        
                        //tourist binding
                        if(getIntent().getBooleanExtra("isTourist", false)) {
                            // This needs LeduCommplatform to already hold user info when the
                            // activity is opened as a guest.
                            m.uuid = LeduCommplatform.getInstance(mContext).getUserInfo().getUuid();
                        }

                        m.post(new MDLoadingHandler(LeduRegisterActivity.this) {

                            @Override
                            public void onSuccess(String content) {
                                // Unlike the other two requests, the response is parsed before the
                                // handler's own onSuccess runs.
                                parseLoginData(content);
                                super.onSuccess(content);
                            }

                            public void onFailure(Throwable error) {
                                Toast.makeText(
                                        mContext,
                                        getResources()
                                                .getString(
                                                        MDResourceUtil
                                                                .getString(
                                                                        mContext,
                                                                        "network_cannot_connect")),
                                        Toast.LENGTH_SHORT).show();
                                super.onFailure(error);
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // A screen orientation setting of exactly 18 locks the screen to portrait. Any other value
        // locks it to landscape. The lock is applied again on every resume, before super.onResume.
        if (LeduCommplatform.getInstance(this).getMdGameSdkSettings()
                .getScreenOrientation() == 18) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so the runnable stops posting and touching views after
        // the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Searches inside layout_phone_reg and layout_username_reg and sets tv_title, so it must run
     * after findViews. The per-tab ids only have to be unique within their own layout.
     */
    private void initViews() {

        btn_username_reg = (Button) findViewById(MDResourceUtil.getId(this, "btn_username_reg"));
        btn_phone_reg = (Button) findViewById(MDResourceUtil.getId(this, "btn_phone_reg"));

        /* phone register */
        et_phonenum = (EditText) layout_phone_reg.findViewById(MDResourceUtil
                .getId(this, "et_phone"));
        et_captcha = (EditText) layout_phone_reg.findViewById(MDResourceUtil
                .getId(this, "et_phone_passwd"));
        btn_getcaptcha = (Button) layout_phone_reg.findViewById(MDResourceUtil
                .getId(this, "btn_getpasswd"));
        btn_del_phone = (ImageView) layout_phone_reg.findViewById(MDResourceUtil
                .getId(this, "btn_del_phone"));
        btn_phone_reg_submit = (Button) layout_phone_reg
                .findViewById(MDResourceUtil.getId(this, "btn_reg_submit"));
        tv_phone_agreement = (TextView) layout_phone_reg
                .findViewById(MDResourceUtil.getId(this, "tv_phone_agreement"));
        cb_phone_agreement = (CheckBox) layout_phone_reg
                .findViewById(MDResourceUtil.getId(this, "cb_phone_agreement"));

        /* username register */
        et_username = (EditText) layout_username_reg.findViewById(MDResourceUtil
                .getId(this, "et_username"));
        et_password = (EditText) layout_username_reg.findViewById(MDResourceUtil
                .getId(this, "et_passwd"));
        btn_username_reg_submit = ((Button) layout_username_reg
                .findViewById(MDResourceUtil.getId(this, "btn_submit")));
        btn_del_account = (ImageView) layout_username_reg.findViewById(MDResourceUtil
                .getId(this, "btn_del_username"));
        btn_hide_passwd = (ImageView) layout_username_reg.findViewById(MDResourceUtil
                .getId(this, "btn_hide_passwd"));
        tv_agreement = (TextView) layout_username_reg.findViewById(MDResourceUtil
                .getId(this, "tv_agreement"));
        cb_agreement = (CheckBox) layout_username_reg
                .findViewById(MDResourceUtil.getId(this, "cb_agreement"));

        tv_title.setText(MDResourceUtil.getString("maodou_gamecenter"));
        // Both the phone and code fields take digits only, which is why the mobile check on submit
        // only looks at the first character.
        et_phonenum.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_captcha.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The clear buttons start hidden. The text watchers then show them once text is entered.
        btn_del_phone.setVisibility(View.INVISIBLE);
        btn_del_account.setVisibility(View.INVISIBLE);

        // The phone tab is always the first one shown. This also sets isPhoneReg before
        // setListeners runs.
        isPhoneReg = true;
        switchToAnother(isPhoneReg);
        
        // In the guest flow both submit buttons are relabelled with the "bind" string. What they
        // send stays the same.
        if(getIntent().getBooleanExtra("isTourist", false)) {
            btn_username_reg_submit.setText(MDResourceUtil.getString("bind"));
            btn_phone_reg_submit.setText(MDResourceUtil.getString("bind"));
        }
    }

    /**
     * Takes the registration response and turns it into the current logged-in user. Text that is
     * not valid JSON leaves jo null, so nothing happens and no toast is shown. Any code other than
     * 200, including a missing code (optInt gives 0), only shows the server message. optString
     * gives "" when "msg" is absent, so the toast may be empty.
     */
    private void parseLoginData(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jo != null) {
            int code = jo.optInt("code");
            if (code != 200) {
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT)
                        .show();

                JSONObject joData = jo.optJSONObject("data");
                // With code 200 but no "data" object, only the message toast is shown and the user
                // info stays as it was.
                if (joData != null) {
                    String uuid = joData.optString("uuid");
                    String ssid = joData.optString("ssid");
                    long expireTime = joData.optLong("expireTime");
                    // The flags default to 0 when absent. Only the value 1 becomes true, so for
                    // example 2 maps to false.
                    int hasMobile = joData.optInt("hasMobile", 0);
                    String userName = joData.optString("userName");

                    int hasRealInfo = joData.optInt("hasRealInfo", 0);
                    String realName = joData.optString("realName");
                    String idCard = joData.optString("idCard");
                    String showName = joData.optString("showName");

                    String showNameType = joData.optString("showNameType");
                    String headimg = joData.optString("headimg");
                    String nickname = joData.optString("nickname");

                    // These two fields default to "" when absent. The other string fields use
                    // optString's own empty default.
                    String platformUserName = joData.optString(
                            "platformUserName", "");
                    String mobile = joData.optString("mobile", "");

                    // isLogin must be worked out before setUuid below overwrites the uuid. It is
                    // true only when no user with a uuid was present before, which is the case for
                    // a fresh registration. In the guest binding flow the guest uuid already
                    // exists, so it stays false.
                    Boolean isLogin = false;
                    LeduUserInfo userInfo = LeduCommplatform.getInstance(this)
                            .getUserInfo();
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
                    // The same userInfo object is stored as the current user and also added to the
                    // account list.
                    LeduCommplatform.getInstance(this).setUserInfo(userInfo);
                    LeduCommplatform.getInstance(this).addAccountLogin(userInfo);
                    // The uuid and ssid are also saved to shared preferences, kept apart from the
                    // in-memory user info.
                    MDSharedPreferencesUtil.setParam(this, "uuid", uuid);
                    MDSharedPreferencesUtil.setParam(this, "ssid", ssid);
                    // The toolbar service starts only when the SDK settings ask for a toolbar.
                    if (LeduCommplatform
                            .getInstance(LeduGameSdkApplication.getApplication())
                            .getMdGameSdkSettings().isNeedToolbar()) {
                        LeduCommplatform
                                .getInstance(
                                        LeduGameSdkApplication.getApplication())
                                .startToolbarService();
                    }
                    // Runs last, after the user info and preferences are updated, and passes on
                    // whether this was a fresh login.
                    LeduCommplatform.getInstance(getApplicationContext()).refreshUserInfoReg(isLogin);
                }
            }
        }
    }

    /**
     * Handles the phone-code check result. It follows the same parsing rules as parseLoginData:
     * invalid JSON is ignored, and any code other than 200 only shows the message.
     */
    private void parseCodeCheckData(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {
            int code = jo.optInt("code");
            if (code != 200) {
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT)
                        .show();
                JSONObject joData = jo.optJSONObject("data");
                if (joData != null) {
                    // optString gives "" if "token" is missing, and that value is still stored and
                    // used for the next step.
                    String token = joData.optString("token");
                    LeduCommplatform.getInstance(this).setToken(token);
                    
                    // The guest flow and the normal flow each hand over to their own
                    // LeduCommplatform method to continue the phone registration.
                    if(getIntent().getBooleanExtra("isTourist", false)) {
                        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setPhonePasswordTourist();
                    } else {
                        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setPhonePassword();
                    }
                }
            }
        }
    }

    /**
     * Handles the send-code response. Only code 200 starts the lockout, so a rejected send leaves
     * the button enabled for another try.
     */
    private void parseGetCodeData(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {
            int code = jo.optInt("code");
            if (code != 200) {
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Posting with zero delay runs the first tick right away, so the button is
                // disabled and shows "(59)" straight after success.
                handler.postDelayed(runnable, 0);
                Toast.makeText(this,
                        MDResourceUtil.getString("sendcode_success"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only calls the superclass, so a configuration change here does not reload the layout or
     * reset the tab state.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the chosen tab's layout and styles its button as active with the "md_btn_tab_on"
     * drawable and the "md_green" text colour. The other tab's button gets the grey drawable and
     * the "md_get_code" colour.
     */
    private void switchToAnother(Boolean isPhoneReg) {
        if (isPhoneReg) {
            layout_phone_reg.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE, so the hidden tab takes up no space in the layout.
            layout_username_reg.setVisibility(View.GONE);

            btn_phone_reg.setBackgroundResource(MDResourceUtil.getDrawable(this, "md_btn_tab_on"));
            Resources res = getBaseContext().getResources();

            ColorStateList green_csl = res.getColorStateList(MDResourceUtil
                    .getColor(mContext, "md_green"));
            // A null colour list leaves the button's current text colour as it is. The same rule
            // applies to each colour below.
            if (green_csl != null)
                btn_phone_reg.setTextColor(green_csl);
            btn_username_reg.setBackgroundResource(MDResourceUtil.getDrawable(this,
                    "md_btn_tab_grey"));

            ColorStateList white_csl = res.getColorStateList(MDResourceUtil
                    .getColor(mContext, "md_get_code"));
            if (white_csl != null)
                btn_username_reg.setTextColor(white_csl);

        } else {
            // This is the mirror of the phone branch, with the layouts and tab styles swapped.
            layout_phone_reg.setVisibility(View.GONE);
            layout_username_reg.setVisibility(View.VISIBLE);

            btn_phone_reg.setBackgroundResource(MDResourceUtil.getDrawable(mContext,
                    "md_btn_tab_grey"));
            Resources res = getBaseContext().getResources();
            ColorStateList white_csl = res.getColorStateList(MDResourceUtil
                    .getColor(mContext, "md_get_code"));
            if (white_csl != null)
                btn_phone_reg.setTextColor(white_csl);
            btn_username_reg.setBackgroundResource(MDResourceUtil.getDrawable(this,
                    "md_btn_tab_on"));
            ColorStateList green_csl = res.getColorStateList(MDResourceUtil
                    .getColor(mContext, "md_green"));
            if (green_csl != null)
                btn_username_reg.setTextColor(green_csl);
        }
    }
}
