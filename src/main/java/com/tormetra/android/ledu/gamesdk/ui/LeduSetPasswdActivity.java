/*
 * Lets a logged-in user set a password and then closes the SDK's screens. onCreate inflates the
 * layout and resolves the views by name through MDResourceUtil, then attaches listeners; that
 * order matters because setListeners uses the fields initViews fills. Submitting sends the trimmed
 * password with the stored user's uuid and ssid through MDSetPasswdMethod, and the
 * MDLoadingHandler success callback passes the raw response to parseLoginData. A server code of
 * 200 with a data object updates the stored platform user name, records the account login and
 * finishes every activity tracked by MDActivityManager; any other code shows the server's message.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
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
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDSetPasswdMethod;
import com.tormetra.android.ledu.gamesdk.util.MDActivityManager;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password-setting screen for an account that already has a uuid and ssid in LeduCommplatform.
 */
public class LeduSetPasswdActivity extends LeduBaseActivity {

    /**
     * Holds this activity and is assigned in initViews; onResume reads it, which works because
     * onCreate always runs before onResume.
     */
    private Context mContext;

    private TextView tv_title;
    private ImageView btn_back;
    private ImageView btn_close;
    private EditText et_new_passwd;
    private ImageView btn_hide_passwd;
    /**
     * True means the field masks its text; it starts false, matching the plain-text transformation
     * that initViews applies.
     */
    private boolean is_hide_passwd = false;
    private Button btn_submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_set_passwd_activity"));
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        // Orientation is applied again on every resume from the SDK settings: a value equal to 18
        // locks portrait, and any other value locks landscape.
        if (LeduCommplatform.getInstance(mContext).getMdGameSdkSettings().getScreenOrientation() == 18) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        mContext = this;

        tv_title = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_title"));
        tv_title.setText(mContext.getResources().getString(MDResourceUtil.getString(mContext, "set_passwd")));
        btn_back = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
        btn_close = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));
        et_new_passwd = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_new_passwd"));
        btn_hide_passwd = (ImageView) findViewById(MDResourceUtil.getId(mContext, "btn_hide_passwd"));
        // The field starts with its text visible, which agrees with is_hide_passwd being false.
        et_new_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
    }

    private void setListeners() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back and close buttons behave identically; both delegate to close() from the
                // base activity.
                LeduSetPasswdActivity.this.close();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeduSetPasswdActivity.this.close();
            }
        });

        btn_hide_passwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped first. After the flip, true applies
                // PasswordTransformationMethod with the hide icon, and false restores plain text
                // with the show icon.
                is_hide_passwd = !is_hide_passwd;
                if (is_hide_passwd) {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_hide"));
                    et_new_passwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_show"));
                    et_new_passwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                // Schedules a redraw so the field shows the new transformation.
                et_new_passwd.postInvalidate();
                // 密码属性切换后将光标设置在最后
                CharSequence charSequence = et_new_passwd.getText();
                // Selection works only on Spannable text, so the cursor move is skipped if the
                // field's text is not Spannable.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that isFastDoubleClick reports as too fast are dropped entirely, so rapid
                // tapping does not send the request again.
                if (!MDCommonUtil.isFastDoubleClick()) {
                    // Trimming happens before the emptiness check, so input such as "   " is
                    // rejected as empty, and a password with spaces at either end is sent without
                    // them.
                    String passwd = et_new_passwd.getText().toString().trim();
                    if (TextUtils.isEmpty(passwd)) {
                        Toast.makeText(mContext,
                                getResources().getString(MDResourceUtil.getString(mContext,
                                        "password_cantempty_tips")), Toast.LENGTH_SHORT).show();
                    } else {
                        MDSetPasswdMethod method = new MDSetPasswdMethod();
                        method.password = passwd;
                        // uuid and ssid come from the user info held by LeduCommplatform, so a
                        // user must already be stored there before submitting.
                        method.uuid = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid();
                        method.ssid = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getSsid();
                        method.post(new MDLoadingHandler(LeduSetPasswdActivity.this) {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                // A successful network call still needs the server's own result
                                // code checked, which parseLoginData does.
                                parseLoginData(response);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // Transport failures show a generic network toast before the base
                                // handler's own failure handling runs.
                                Toast.makeText(mContext,
                                        getResources().getString(MDResourceUtil.getString(mContext,
                                                "network_cannot_connect")), Toast.LENGTH_SHORT).show();
                                super.onFailure(e);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Interprets the set-password reply and, on success, syncs the platform user name into the
     * stored user before closing every tracked activity.
     */
    private void parseLoginData(String response) {

        JSONObject jo = null;
        try {
            jo = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the response is not valid JSON, the stack trace is printed, jo stays null and the
        // user sees no message at all.
        if (jo != null) {
            // optInt returns 0 when "code" is missing, so a reply without a code takes the error
            // branch and shows "msg", or an empty toast if "msg" is absent too.
            if (jo.optInt("code") != 200) {
                Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext,
                        "set_passwd_success_tips")), Toast.LENGTH_SHORT).show();
                // The success toast appears even when "data" is missing; in that case the user
                // info is left unchanged and no activities are closed.
                JSONObject joData = jo.optJSONObject("data");
                if (joData != null) {
                    String platformUserName = joData.optString("platformUserName", "");
                    LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
                    userInfo.setPlatformUserName(platformUserName);
                    // The same object that was just changed is written back, so the platform's
                    // user info and the account-login record both carry the new platform user
                    // name.
                    LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setUserInfo(userInfo);
                    LeduCommplatform.getInstance(this).addAccountLogin(userInfo);

                    //所有子页面全部关闭
                    MDActivityManager.getAppManager().finishAllActivity();
                }
            }
        }
    }

}
