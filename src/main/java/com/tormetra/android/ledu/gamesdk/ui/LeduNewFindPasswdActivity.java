/*
 * First step of a password reset for a signed-in user with a bound phone. The user info is cached
 * in initViews and supplies the masked phone shown on screen and the phone given to the base
 * sendCode. btn_next posts the trimmed code with the session uuid and ssid as an
 * MDNewFindPasswdMethod. A data object in the answer passes its pwd_token to
 * LeduCommplatform.resetPasswdNew.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDNewFindPasswdMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONObject;

/**
 * First step of a password reset for a signed-in user with a bound phone: an SMS code sent to that
 * phone is exchanged for a pwd_token, which opens LeduNewResetPasswdActivity.
 */
public class LeduNewFindPasswdActivity extends LeduBaseActivity {

    private Context mContext;

    private TextView tv_phone;
    private EditText et_code;
    private Button btn_getcode;
    private Button btn_next;

    /**
     * Cached once in initViews. The display, the code request and the reset request all use this
     * same object.
     */
    private LeduUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_new_find_passwd_activity"));
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        setScreenOrientation();
        super.onResume();
    }

    private void initViews() {
        mContext = this;
        userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();

        initTitleBar("reset_passwd");
        tv_phone = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_phone"));
        et_code = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_code"));
        btn_getcode = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_getcode"));
        btn_next = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_next"));

        tv_phone.setText(maskPhone(userInfo.getBindPhoneNum()));
    }

    private void setListeners() {
        btn_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                // Goes to the base sendCode, with no empty-phone check in this class.
                sendCode(userInfo.getBindPhoneNum());
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    toastRes("acct_code_cantempty_tips");
                    return;
                }
                // Carries the session ids and the code only; the phone itself is not sent.
                MDNewFindPasswdMethod m = new MDNewFindPasswdMethod();
                m.ssid = userInfo.getSsid();
                m.uuid = userInfo.getUuid();
                m.code = code;
                m.post(new MDLoadingHandler(LeduNewFindPasswdActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        JSONObject jo = parseAnswer(content);
                        // A rejected answer, or one without "data", leaves the screen open. A
                        // missing pwd_token key still calls resetPasswdNew, with "".
                        JSONObject joData = jo == null ? null : jo.optJSONObject("data");
                        if (joData != null) {
                            LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
                                    .resetPasswdNew(joData.optString("pwd_token"));
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        toastRes("network_cannot_connect");
                        super.onFailure(e);
                    }
                });
            }
        });
    }
}
