/*
 * Collects a new password and posts it through MDNewSetPasswdMethod together with the stored
 * user's uuid and ssid and the pwd_token extra. The server's answer goes to parseSetPasswdData. An
 * accepted answer shows a toast and finishes every screen registered with MDActivityManager, this
 * one included. The eye button only changes how the field draws its text and never changes the
 * text itself.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDNewSetPasswdMethod;
import com.tormetra.android.ledu.gamesdk.util.MDActivityManager;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Second step of the signed-in user's password reset: the new password is sent with the
 * "pwd_token" extra that LeduNewFindPasswdActivity got.
 */
public class LeduNewResetPasswdActivity extends LeduBaseActivity {

    private Context mContext;

    private EditText et_new_passwd;
    private ImageView btn_hide_passwd;
    /**
     * False means the text is shown, which matches the HideReturnsTransformationMethod that
     * initViews sets, so the first tap on the eye hides the password.
     */
    private boolean is_hide_passwd = false;
    private Button btn_submit;

    /**
     * Read once in initViews and sent unchanged; it is null when the starting intent carries no
     * such extra.
     */
    private String pwd_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_new_reset_passwd_activity"));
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
        pwd_token = getIntent().getStringExtra("pwd_token");

        initTitleBar("reset_passwd");
        et_new_passwd = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_new_passwd"));
        btn_hide_passwd = (ImageView) findViewById(MDResourceUtil.getId(mContext, "btn_hide_passwd"));
        // Starts the password visible, in step with is_hide_passwd being false.
        et_new_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
    }

    private void setListeners() {
        btn_hide_passwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_hide_passwd = !is_hide_passwd;
                if (is_hide_passwd) {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_hide"));
                    et_new_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_show"));
                    et_new_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                et_new_passwd.postInvalidate();
                // 密码属性切换后将光标设置在最后
                CharSequence charSequence = et_new_passwd.getText();
                // An EditText's getText gives an Editable, which is Spannable, so the cursor
                // normally moves to the end, for example to index 8 for an 8-character password.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time check is shared by every button that calls
                // MDCommonUtil.isFastDoubleClick, so a tap within 500 ms of any guarded tap is
                // dropped.
                if (MDCommonUtil.isFastDoubleClick()) return;
                // trim removes outer spaces before both the empty check and the send, so "  abc "
                // is sent as "abc" and an entry of only spaces gets the empty-password toast.
                String passwd = et_new_passwd.getText().toString().trim();
                if (TextUtils.isEmpty(passwd)) {
                    toastRes("password_cantempty_tips");
                    return;
                }
                // The user info is read at click time and dereferenced directly, so this screen
                // needs a signed-in user.
                LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
                MDNewSetPasswdMethod m = new MDNewSetPasswdMethod();
                m.uuid = userInfo.getUuid();
                m.ssid = userInfo.getSsid();
                m.pwd_token = pwd_token;
                m.new_password = passwd;
                m.post(new MDLoadingHandler(LeduNewResetPasswdActivity.this) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        parseSetPasswdData(content);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // This handler does not close the screen, so the user can try again after
                        // the connection toast.
                        toastRes("network_cannot_connect");
                        super.onFailure(e);
                    }
                });
            }
        });
    }

    private void parseSetPasswdData(String content) {
        // A null from parseAnswer shows no toast here and leaves the screen open; a non-null
        // answer ends the whole SDK flow.
        if (parseAnswer(content) != null) {
            toastRes("reset_passwd_success");
            //所有子页面全部关闭
            MDActivityManager.getAppManager().finishAllActivity();
        }
    }
}
