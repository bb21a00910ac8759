/*
 * Second step of recovering a lost password. The user name and the unmasked bound phone arrive as
 * intent extras and are kept in fields. btn_getcode posts MDMobileSendMethod to that phone itself
 * instead of using the base sendCode. btn_next posts the typed code with the user name as an
 * MDFindPasswdMethod. When the answer carries a data object, its pwd_token and the user name go to
 * LeduCommplatform.resetPasswd. Every request shows network failures as a toast.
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
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDFindPasswdMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileSendMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONObject;

/**
 * Second step of finding a lost password: a code sent to the account's bound phone (the "mobile"
 * extra) buys a pwd_token, which opens the reset screen for the "platform_user_name" extra.
 */
public class LeduFindPasswdActivity extends LeduBaseActivity {

    private Context mContext;

    private TextView tv_phone;
    private Button btn_getcode;
    private EditText et_code;
    private Button btn_next;

    /**
     * Read from the intent in initViews and sent with the code. It is also passed on to
     * resetPasswd.
     */
    private String platform_user_name;
    /**
     * Unmasked phone from the "mobile" extra. Only the masked form is displayed, while this raw
     * value is what the code request sends.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_find_passwd_activity"));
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
        platform_user_name = getIntent().getStringExtra("platform_user_name");
        mobile = getIntent().getStringExtra("mobile");

        initTitleBar("findpwd_title");
        tv_phone = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_phone"));
        tv_phone.setText(maskPhone(mobile));
        btn_getcode = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_getcode"));
        et_code = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_code"));
        btn_next = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_next"));
    }

    private void setListeners() {
        btn_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                // Posted directly rather than through the base sendCode. The success toast shows
                // only when parseAnswer returns an object.
                MDMobileSendMethod m = new MDMobileSendMethod();
                m.mobile = mobile;
                m.post(new MDLoadingHandler(LeduFindPasswdActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if (parseAnswer(content) != null) toastRes("sendcode_success");
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        toastRes("network_cannot_connect");
                        super.onFailure(error);
                    }
                });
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
                // The account is named only by platform_user_name; this request sets no uuid or
                // ssid.
                MDFindPasswdMethod method = new MDFindPasswdMethod();
                method.platform_user_name = platform_user_name;
                method.code = code;
                method.post(new MDLoadingHandler(LeduFindPasswdActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        JSONObject jo = parseAnswer(content);
                        // A rejected answer, or one without a "data" object, leaves the user on
                        // this screen.
                        JSONObject joData = jo == null ? null : jo.optJSONObject("data");
                        if (joData != null) {
                            // optString gives "" when data has no "pwd_token", so resetPasswd can
                            // receive an empty token.
                            LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
                                    .resetPasswd(platform_user_name, joData.optString("pwd_token"));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        toastRes("network_cannot_connect");
                        super.onFailure(error);
                    }
                });
            }
        });
    }

}
