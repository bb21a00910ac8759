/*
 * Lets the signed-in user change the password by typing the old one and the new one. onCreate
 * inflates the layout and looks up the views by name, then wires the submit button. A tap reads
 * and trims both fields and refuses empty input. It then posts an MDChangePasswdMethod carrying
 * the uuid and ssid of the user info held by LeduCommplatform. The answer goes through
 * parseChangePasswdData, which closes the screen only when parseAnswer returns an object; a
 * network failure shows a toast before the base handler runs.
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
import com.tormetra.android.ledu.gamesdk.http.api.MDChangePasswdMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Screen where the signed-in user changes the password, giving the old one; the server checks the
 * old password.
 */
public class LeduChangePasswdActivity extends LeduBaseActivity {

    /**
     * Set to this activity in initViews and used only to resolve resource ids by name.
     */
    private Context mContext;

    private EditText et_old_passwd;
    private EditText et_new_passwd;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through MDResourceUtil at run time, so these
        // strings must match the resources packaged with the SDK or the lookups fail.
        setContentView(MDResourceUtil.getLayout(this, "md_change_passwd_activity"));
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

        initTitleBar("changepwd_title");
        et_old_passwd = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_old_passwd"));
        et_new_passwd = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_new_passwd"));
        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
    }

    private void setListeners() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that MDCommonUtil reports as following the previous one too
                // closely, so a double tap does not post the request twice.
                if (MDCommonUtil.isFastDoubleClick()) return;
                // Both fields are trimmed, so a password of only spaces counts as empty, and the
                // trimmed text is what the server receives.
                String oldPasswd = et_old_passwd.getText().toString().trim();
                String newPasswd = et_new_passwd.getText().toString().trim();
                if (TextUtils.isEmpty(oldPasswd) || TextUtils.isEmpty(newPasswd)) {
                    toastRes("password_cantempty_tips");
                    return;
                }
                // The user info is read when the button is tapped, not cached, so the uuid and
                // ssid sent are the ones current at that moment.
                LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
                MDChangePasswdMethod method = new MDChangePasswdMethod();
                method.uuid = userInfo.getUuid();
                method.ssid = userInfo.getSsid();
                method.old_password = oldPasswd;
                method.new_password = newPasswd;
                method.post(new MDLoadingHandler(LeduChangePasswdActivity.this) {
                    @Override
                    public void onSuccess(String response) {
                        // The base handler runs before the answer is parsed, so its own success
                        // handling comes first.
                        super.onSuccess(response);
                        parseChangePasswdData(response);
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
     * Code 200 reports success and closes the screen; any other code (a wrong old password
     * included) shows the server's msg.
     */
    private void parseChangePasswdData(String response) {
        // A null from parseAnswer leaves the screen open and shows no success toast here.
        if (parseAnswer(response) != null) {
            toastRes("changepwd_success_tips");
            close();
        }
    }

}
