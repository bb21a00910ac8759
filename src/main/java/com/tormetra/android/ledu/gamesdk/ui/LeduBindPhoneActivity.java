/*
 * Lets the signed-in user bind a phone number. One button passes the typed number to sendCode; the
 * other posts the number, the code and the current session's uuid and ssid through
 * MDMobileBindMethod. Both buttons ignore fast repeated taps and reject empty fields before any
 * request is made. Only an answer for which parseAnswer returns non-null shows the success toast
 * and triggers the user info refresh; a network failure shows a toast and leaves the screen open.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileBindMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Screen that binds a phone to the signed-in account with an SMS code. After a bind the user info
 * is fetched again, which stores hasMobile and the phone and closes the SDK screens.
 */
public class LeduBindPhoneActivity extends LeduBaseActivity {

    private Context mContext;

    private EditText et_phonenum;
    private Button btn_getcode;
    private EditText et_code;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls would find nothing.
        setContentView(MDResourceUtil.getLayout(this, "md_bind_phone_activity"));
        // initViews assigns the fields that the listeners read, so it has to run before
        // setListeners.
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        // The orientation is applied before the base class resumes, and on every return to the
        // screen, not only at creation.
        setScreenOrientation();
        super.onResume();
    }

    private void initViews() {
        mContext = this;

        initTitleBar("bindphone_title");
        et_phonenum = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_phonenum"));
        btn_getcode = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_getcode"));
        et_code = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_code"));
        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
    }

    private void setListeners() {
        btn_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                // trim removes surrounding spaces, so input made only of spaces counts as empty
                // and is refused.
                String mobile = et_phonenum.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    toastRes("mobile_cantempty_tips");
                    return;
                }
                sendCode(mobile);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                String mobile = et_phonenum.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    toastRes("mobile_cantempty_tips");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    toastRes("acct_code_cantempty_tips");
                    return;
                }
                // uuid and ssid come from the platform's current user at tap time, so the bind
                // applies to whoever is signed in at that moment.
                LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
                MDMobileBindMethod method = new MDMobileBindMethod();
                method.mobile = mobile;
                method.code = code;
                method.uuid = userInfo.getUuid();
                method.ssid = userInfo.getSsid();
                method.post(new MDLoadingHandler(LeduBindPhoneActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // When parseAnswer returns null, this handler does nothing more.
                        if (parseAnswer(content) != null) {
                            toastRes("bindphone_success_tips");
                            // Its answer stores hasMobile and the phone, then closes every SDK screen.
                            LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).refreshUserInfo(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // The toast is shown first, then the base handler's failure handling runs.
                        toastRes("network_cannot_connect");
                        super.onFailure(error);
                    }
                });
            }
        });
    }

}
