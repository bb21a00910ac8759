/*
 * Sends the user's real name and ID card number along with the token received at creation. The
 * token is read from the intent once in initViews. The submit tap trims and checks each field,
 * then posts an MDChangeRealInfoMethod with the session uuid and ssid taken from LeduCommplatform.
 * parseChangeRealInfoData treats a non-null parseAnswer as success and hands off to
 * refreshUserInfoRealInfo(true).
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
import com.tormetra.android.ledu.gamesdk.http.api.MDChangeRealInfoMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Sends the user's real name and ID card number, with the "token" extra from the phone check (QQ
 * and WeChat accounts come here from the user centre without one), then refreshes the user info.
 */
public class LeduChangeRealInfoActivity extends LeduBaseActivity {

    private Context mContext;

    private EditText et_real_name;
    private EditText et_id_card;
    private Button btn_submit;

    /**
     * Null when the intent has no "token" extra. It is copied into the request unchanged either
     * way.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_change_real_info_activity"));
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
        // Read in onCreate's initViews, before any click can send it.
        token = getIntent().getStringExtra("token");

        initTitleBar("realinfo_change_title");
        et_real_name = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_real_name"));
        et_id_card = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_id_card"));
        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
    }

    private void setListeners() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                String name = et_real_name.getText().toString().trim();
                String idcard = et_id_card.getText().toString().trim();
                // The name is checked first. With both fields empty, only the name tip is shown.
                if (TextUtils.isEmpty(name)) {
                    toastRes("realinfo_name_cantempty_tips");
                    return;
                }
                if (TextUtils.isEmpty(idcard)) {
                    toastRes("realinfo_idcard_cantempty_tips");
                    return;
                }
                // The session is read at tap time, so it is the current uuid and ssid.
                LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
                MDChangeRealInfoMethod m = new MDChangeRealInfoMethod();
                m.uuid = userInfo.getUuid();
                m.ssid = userInfo.getSsid();
                m.name = name;
                m.idcard = idcard;
                m.token = token;
                m.post(new MDLoadingHandler(LeduChangeRealInfoActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        parseChangeRealInfoData(content);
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

    /**
     * When parseAnswer returns null, nothing happens here: no success toast and no refresh, and
     * the screen stays open for another try.
     */
    private void parseChangeRealInfoData(String content) {
        if (parseAnswer(content) != null) {
            toastRes("realinfo_change_success");
            // Stores the new real-name info and closes every screen.
            LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).refreshUserInfoRealInfo(true);
        }
    }
}
