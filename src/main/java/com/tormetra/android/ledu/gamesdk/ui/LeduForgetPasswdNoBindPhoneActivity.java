/*
 * Shows a customer-service number for accounts without a bound phone. Tapping it reads the number
 * from a string resource and passes it to LeduCommplatform.phoneCall with this activity as
 * context.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Tells the user that the account has no bound phone and to call customer service; tapping the
 * number offers to dial it.
 */
public class LeduForgetPasswdNoBindPhoneActivity extends LeduBaseActivity {

    private Context mContext;

    private TextView tv_service_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_forget_passwd_no_bind_phone_activity"));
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

        initTitleBar("findpwd_title");
        tv_service_phone = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_service_phone"));
    }

    private void setListeners() {
        tv_service_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the string resource at tap time, so it can be changed by
                // editing resources alone.
                String number = getResources().getString(MDResourceUtil.getString(mContext, "nobindphone_service_phone"));
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).phoneCall(mContext, number);
            }
        });
    }

}
