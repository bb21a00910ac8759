package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileSendMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileVerifyMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check before the real-name info changes: an SMS code sent to the user's bound phone is exchanged
 * for a token, and the user info refresh then opens LeduChangeRealInfoActivity with it.
 */
public class LeduChangeRealInfoCheckActivity extends LeduBaseActivity {

    private Context mContext;

    private TextView tv_title;
    private ImageView btn_back;
    private ImageView btn_close;
    private TextView tv_phone;
    private EditText et_code;
    private Button btn_getcode;
    private Button btn_next;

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
        if (LeduCommplatform.getInstance(mContext).getMdGameSdkSettings().getScreenOrientation() == 18) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    private void initViews() {
        mContext = this;
        userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();

        tv_title = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_title"));
        tv_title.setText(mContext.getResources().getString(MDResourceUtil.getString(mContext, "realinfo_change_title")));
        btn_back = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
        btn_close = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));
        tv_phone = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_phone"));
        et_code = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_code"));
        btn_getcode = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_getcode"));
        btn_next = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_next"));

        // The phone is shown as its first 3 and last 4 digits.
        String phone = userInfo.getBindPhoneNum();
        if (phone.length() > 7) {
            phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        }
        tv_phone.setText(phone);
    }

    private void setListeners() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeduChangeRealInfoCheckActivity.this.close();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeduChangeRealInfoCheckActivity.this.close();
            }
        });

        btn_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                MDMobileSendMethod m = new MDMobileSendMethod();
                m.mobile = userInfo.getBindPhoneNum();
                m.uuid = userInfo.getUuid();
                m.post(new MDLoadingHandler(LeduChangeRealInfoCheckActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        JSONObject jo = parse(content);
                        if (jo != null) {
                            if (jo.optInt("code") != 200) {
                                Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, MDResourceUtil.getString(mContext, "sendcode_success"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        networkError();
                        super.onFailure(e);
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
                    Toast.makeText(mContext, MDResourceUtil.getString(mContext, "acct_code_cantempty_tips"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                MDMobileVerifyMethod m = new MDMobileVerifyMethod();
                m.mobile = userInfo.getBindPhoneNum();
                m.code = code;
                m.uuid = userInfo.getUuid();
                m.ssid = userInfo.getSsid();
                m.post(new MDLoadingHandler(LeduChangeRealInfoCheckActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        JSONObject jo = parse(content);
                        if (jo != null) {
                            if (jo.optInt("code") != 200) {
                                Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject joData = jo.optJSONObject("data");
                                if (joData != null) {
                                    LeduCommplatform platform = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication());
                                    platform.setToken(joData.optString("token"));
                                    // Closes every screen and opens LeduChangeRealInfoActivity with the token.
                                    platform.refreshUserInfoMobile(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        networkError();
                        super.onFailure(e);
                    }
                });
            }
        });
    }

    private JSONObject parse(String content) {
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void networkError() {
        Toast.makeText(mContext, MDResourceUtil.getString(mContext, "network_cannot_connect"),
                Toast.LENGTH_SHORT).show();
    }
}
