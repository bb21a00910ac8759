/*
 * Checks the user through the bound phone before the real-name info can change. The user info is
 * cached once in initViews. The same object supplies the masked phone shown on screen, the phone
 * that receives the SMS code and the phone sent for verification. A successful
 * MDMobileVerifyMethod answer with a data object stores data.token on LeduCommplatform with
 * setToken and then calls refreshUserInfoMobile(true).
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
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileVerifyMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONObject;

/**
 * Check before the real-name info changes: an SMS code sent to the user's bound phone is exchanged
 * for a token, and the user info refresh then opens LeduChangeRealInfoActivity with it.
 */
public class LeduChangeRealInfoCheckActivity extends LeduBaseActivity {

    private Context mContext;

    private TextView tv_phone;
    private EditText et_code;
    private Button btn_getcode;
    private Button btn_next;

    /**
     * Cached in initViews, so every request from this screen uses the phone, uuid and ssid as they
     * were when it opened.
     */
    private LeduUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_change_real_info_check_activity"));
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

        initTitleBar("realinfo_change_title");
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
                // Uses the base sendCode directly. This class adds no empty-phone check of its
                // own.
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
                // Sends the unmasked bound phone with the code and the session ids.
                MDMobileVerifyMethod m = new MDMobileVerifyMethod();
                m.mobile = userInfo.getBindPhoneNum();
                m.code = code;
                m.uuid = userInfo.getUuid();
                m.ssid = userInfo.getSsid();
                m.post(new MDLoadingHandler(LeduChangeRealInfoCheckActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        JSONObject jo = parseAnswer(content);
                        // Two cases do nothing and leave the screen open for another try: a
                        // rejected answer, where jo is null, and an answer without a "data"
                        // object.
                        JSONObject joData = jo == null ? null : jo.optJSONObject("data");
                        if (joData != null) {
                            LeduCommplatform platform = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication());
                            // optString returns "" when data has no "token" key, so an empty token
                            // would be stored in that case.
                            platform.setToken(joData.optString("token"));
                            // Closes every screen and opens LeduChangeRealInfoActivity with the token.
                            platform.refreshUserInfoMobile(true);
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
