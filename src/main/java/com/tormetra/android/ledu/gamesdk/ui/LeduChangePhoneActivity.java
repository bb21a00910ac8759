/*
 * Moves the signed-in account from its bound phone to a new one. The bound phone is read once when
 * the screen opens, shown masked, and used for the old-code request and for the submitted
 * old_mobile. The new phone is read from its field, once when a code is requested and again at
 * submit. Both code buttons go through the sendCode override, which refuses an empty phone. Submit
 * checks the fields in order, then posts both phones, both codes and the session uuid and ssid. A
 * successful answer triggers refreshUserInfo(true).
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
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileChangeMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Screen that moves the signed-in account from its bound phone to a new one; each phone gets its
 * own SMS code. After a change the user info is fetched again, which stores the new phone and
 * closes the SDK screens.
 */
public class LeduChangePhoneActivity extends LeduBaseActivity {

    private Context mContext;

    private TextView tv_old_phone;
    private Button btn_get_old_code;
    private EditText et_old_code;
    private EditText et_new_phone;
    private Button btn_get_new_code;
    private EditText et_new_code;
    private Button btn_submit;

    /**
     * Holds the bound phone read in initViews. A change to the user info made while this screen is
     * open is not picked up here.
     */
    private String oldMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_change_phone_activity"));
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
        // Read before the views are found so that tv_old_phone can show it masked straight away.
        oldMobile = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getBindPhoneNum();

        initTitleBar("changephone_title");
        tv_old_phone = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_old_phone"));
        tv_old_phone.setText(maskPhone(oldMobile));
        btn_get_old_code = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_get_old_code"));
        et_old_code = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_old_code"));
        et_new_phone = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_new_phone"));
        btn_get_new_code = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_get_new_code"));
        et_new_code = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_new_code"));
        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
    }

    private void setListeners() {
        btn_get_old_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden sendCode, so an account whose bound phone is empty
                // or null gets the phone-empty toast instead of a request.
                if (!MDCommonUtil.isFastDoubleClick()) sendCode(oldMobile);
            }
        });

        btn_get_new_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at the moment of the tap. The user can request a code for one
                // number and then edit the field, because submit reads the number again.
                if (!MDCommonUtil.isFastDoubleClick()) sendCode(et_new_phone.getText().toString().trim());
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                String oldCode = et_old_code.getText().toString().trim();
                String newMobile = et_new_phone.getText().toString().trim();
                String newCode = et_new_code.getText().toString().trim();
                // The phone is checked before the codes. With every field empty, the user sees
                // only the phone tip.
                if (TextUtils.isEmpty(newMobile)) {
                    toastRes("mobile_cantempty_tips");
                    return;
                }
                if (TextUtils.isEmpty(oldCode) || TextUtils.isEmpty(newCode)) {
                    toastRes("acct_code_cantempty_tips");
                    return;
                }
                LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
                MDMobileChangeMethod method = new MDMobileChangeMethod();
                // old_mobile comes from the stored bound phone, never from user input.
                method.old_mobile = oldMobile;
                method.new_mobile = newMobile;
                method.old_code = oldCode;
                method.new_code = newCode;
                method.uuid = userInfo.getUuid();
                method.ssid = userInfo.getSsid();
                method.post(new MDLoadingHandler(LeduChangePhoneActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        // The base handler runs before parseAnswer, as in the other screens.
                        super.onSuccess(content);
                        if (parseAnswer(content) != null) {
                            toastRes("changephone_success_tips");
                            // Its answer stores the new phone, then closes every SDK screen.
                            LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).refreshUserInfo(true);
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

    /**
     * Sends an SMS code to the given phone; an empty phone is refused before any request.
     */
    @Override
    protected void sendCode(String mobile) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither of them reaches the base
        // sendCode.
        if (TextUtils.isEmpty(mobile)) {
            toastRes("mobile_cantempty_tips");
            return;
        }
        super.sendCode(mobile);
    }

}
