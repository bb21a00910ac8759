package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

    private TextView tv_title;
    private ImageView btn_back;
    private ImageView btn_close;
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
        // 18 requests portrait and every other value landscape, as on the other screens.
        if (LeduCommplatform.getInstance(mContext).getMdGameSdkSettings().getScreenOrientation() == 18) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    private void initViews() {
        mContext = this;

        tv_title = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_title"));
        tv_title.setText(mContext.getResources().getString(MDResourceUtil.getString(mContext, "findpwd_title")));
        btn_back = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
        btn_close = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));
        tv_service_phone = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_service_phone"));
    }

    private void setListeners() {
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeduForgetPasswdNoBindPhoneActivity.this.close();
            }
        };
        btn_back.setOnClickListener(closeListener);
        btn_close.setOnClickListener(closeListener);

        tv_service_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = getResources().getString(MDResourceUtil.getString(mContext, "nobindphone_service_phone"));
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).phoneCall(mContext, number);
            }
        });
    }

}
