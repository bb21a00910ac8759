/*
 * First step of recovering a lost password. The user types a user name, and MDMobileCheckMethod
 * asks the server for the phone bound to it. parseMobileCheckData reads data.mobile from the
 * answer. It calls LeduCommplatform.findPasswd with the name and phone when there is one, or
 * forgetPasswdNoBindPhone when there is none.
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
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileCheckMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONObject;

/**
 * First step of finding a lost password: asks the server for the phone bound to the user name. A
 * bound phone leads to the code screen, none to the contact-service screen.
 */
public class LeduForgetPasswdActivity extends LeduBaseActivity {

    private Context mContext;

    private EditText et_username;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_forget_passwd_activity"));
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

        initTitleBar("forgetpwd_title");
        et_username = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_username"));
        btn_next = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_next"));
    }

    private void setListeners() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                // Declared final so the anonymous handler can capture it and hand the same trimmed
                // name to parseMobileCheckData.
                final String userName = et_username.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    toastRes("username_cantempty_tips");
                    return;
                }
                MDMobileCheckMethod method = new MDMobileCheckMethod();
                method.platform_user_name = userName;
                method.post(new MDLoadingHandler(LeduForgetPasswdActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        parseMobileCheckData(userName, content);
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

    /**
     * Code 200 with a non-empty data.mobile opens the code screen for that phone; an empty one opens
     * the contact-service screen. Any other code shows the server's msg.
     */
    private void parseMobileCheckData(String userName, String content) {
        JSONObject jo = parseAnswer(content);
        // A null from parseAnswer stops here, so neither follow-up screen opens.
        if (jo == null) return;
        JSONObject joData = jo.optJSONObject("data");
        // A missing "data" object and a missing or empty "mobile" both end up as "". For example,
        // {"data":{}} leads to the no-bind-phone screen.
        String mobile = joData == null ? "" : joData.optString("mobile", "");
        LeduCommplatform platform = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication());
        if (TextUtils.isEmpty(mobile)) {
            platform.forgetPasswdNoBindPhone();
        } else {
            platform.findPasswd(userName, mobile);
        }
    }

}
