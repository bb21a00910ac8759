/*
 * Shows the account center for the current user: name, coin balance and a set of account buttons
 * whose visibility depends on the platform's user info. onCreate inflates the layout and hides the
 * soft keyboard; initViews then finds views, fills in text and hides buttons that don't apply, and
 * setListener attaches handlers. initViews also sets mContext, which onResume reads later, so it
 * must run from onCreate. Each account button hides this screen and passes control to a
 * LeduCommplatform flow such as registering, binding, password setting, real-info or account
 * switching.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

public class LeduUserCenterActivity extends LeduBaseActivity {

    private ImageView back_btn;
    private ImageView close_btn;
    private TextView title_tv;
    private TextView user_tv;
    private TextView dou_tv;
    private Button btn_register_account;
    private Button btn_passwd;
    private Button btn_change_passwd;
    private Button btn_bind_phone;
    private Button btn_change_phone;
    private Button btn_switch_account;
    private Button btn_real_info;
    private Button btn_show_real_info;
    private TextView servicesPhone;
    /**
     * Set to this activity at the start of initViews; used for resource lookups and, in onResume,
     * to get the platform instance.
     */
    private Context mContext;

    private TextView set_passwd_intro;
    private TextView bindphone_title_tv;
    private TextView bindphone_tv;
    private ImageView ledu_tips;


    /**
     * User info read once in initViews. The real-info handler reads the name type from this value,
     * while the register handler fetches the user info again at click time.
     */
    private LeduUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_user_center_activity"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        setListener();
    }

    @Override
    public void onResume() {
        // Same orientation rule as the tips dialog: a setting of 18 means portrait, and anything
        // else means landscape. mContext is already set here because onCreate runs initViews
        // before the activity resumes.
        if (LeduCommplatform.getInstance(mContext).getMdGameSdkSettings().getScreenOrientation() == 18) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        mContext = this;

        title_tv = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_title"));
        back_btn = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
        close_btn = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));
        user_tv = (TextView) findViewById(MDResourceUtil.getId(mContext, "user_tv"));
        dou_tv = (TextView) findViewById(MDResourceUtil.getId(mContext, "dou_tv"));
        btn_register_account = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_register_account"));
        btn_passwd = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_passwd"));
        btn_change_passwd = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_change_passwd"));
        btn_bind_phone = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_bind_phone"));
        btn_change_phone = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_change_phone"));
        btn_switch_account = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_switch_account"));
        btn_real_info = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_real_info"));
        btn_show_real_info = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_show_real_info"));
        servicesPhone = (TextView) findViewById(MDResourceUtil.getId(mContext, "phone_num"));
        set_passwd_intro = (TextView) findViewById(MDResourceUtil.getId(mContext, "set_passwd_intro"));

        bindphone_title_tv = (TextView) findViewById(MDResourceUtil.getId(mContext, "bindphone_title_tv"));
        bindphone_tv = (TextView) findViewById(MDResourceUtil.getId(mContext, "bindphone_tv"));
        ledu_tips = (ImageView) findViewById(MDResourceUtil.getId(mContext, "ledu_tips"));
        // The tips icon opens LeduTipsDialog with action 24, which shows the coin tips title and
        // text inside that dialog's agreement panel.
        ledu_tips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(mContext, LeduTipsDialog.class);
                intent.putExtra("action", 24);
                startActivity(intent);
            }
        });

        title_tv.setText(mContext.getResources().getString(MDResourceUtil.getString(mContext, "user_center")));
        // Joining the balance with an empty string turns it into text; an int passed straight to
        // setText would pick the resource-id overload instead.
        dou_tv.setText(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getCoin() + "");

        // Only the back arrow is offered in the title bar, and it closes this screen.
        close_btn.setVisibility(View.GONE);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        servicesPhone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
        // Exactly one of the two real-info buttons stays visible here: submit when no real info is
        // on record, view when it is. The tourist branch below may then hide both.
        if (userInfo.isHasRealInfo()) {
            btn_real_info.setVisibility(View.GONE);
        } else {
            btn_show_real_info.setVisibility(View.GONE);
        }

        // Accounts whose show-name type is qq or weixin lose the change-password button, whichever
        // branch below applies.
        if ("qq".equals(userInfo.getShowNameType()) || "weixin".equals(userInfo.getShowNameType())) {
            btn_change_passwd.setVisibility(View.GONE);
        }

        // The branches are checked in order and only the first match applies: tourist, then a
        // platform user name of at most one character (an empty name counts), then no bound
        // mobile, then a bound mobile. A tourist sees the try-play name prefix and the register
        // button relabelled as bind, with every password, phone and real-info button hidden.
        if (userInfo.isTourist()) {
            String name = mContext.getResources().getString(MDResourceUtil.getString(mContext, "user_center_try_play_acount_name")) + userInfo.getUserName();
            user_tv.setText(name);
            String bind = mContext.getResources().getString(MDResourceUtil.getString(mContext, "user_center_bind_user"));
            btn_register_account.setText(bind);
            btn_passwd.setVisibility(View.GONE);
            btn_change_passwd.setVisibility(View.GONE);
            btn_bind_phone.setVisibility(View.GONE);
            btn_change_phone.setVisibility(View.GONE);

            btn_real_info.setVisibility(View.GONE);
            btn_show_real_info.setVisibility(View.GONE);
        } else if (userInfo.getPlatformUserName().length() <= 1) {
            //手机号登录用户
            user_tv.setText(userInfo.getBindPhoneNum());
            // Phone-login users lose the register, phone and change-password buttons but keep
            // set-password, and set_passwd_intro is made visible.
            btn_register_account.setVisibility(View.GONE);
            btn_bind_phone.setVisibility(View.GONE);
            btn_change_phone.setVisibility(View.GONE);
            btn_change_passwd.setVisibility(View.GONE);
            set_passwd_intro.setVisibility(View.VISIBLE);
        } else if (!userInfo.isHasMobile()) {
            //未绑定手机的用户
            user_tv.setText(userInfo.getShowName());
            // Without a bound mobile, the user keeps bind-phone and change-password but loses
            // register, change-phone and set-password.
            btn_register_account.setVisibility(View.GONE);
            btn_change_phone.setVisibility(View.GONE);
            btn_passwd.setVisibility(View.GONE);
        } else {
            //已绑定手机的用户，显示打码后的手机号
            user_tv.setText(userInfo.getShowName());
            bindphone_title_tv.setVisibility(View.VISIBLE);
            bindphone_tv.setVisibility(View.VISIBLE);
            String phone = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getBindPhoneNum();
            // Masks the middle of the number: characters 0 to 2 and from 8 onward are kept. An
            // 11-character value ABCDEFGHIJK becomes ABC*****IJK, still 11 characters.
            // substring(8) needs the number to have at least 8 characters.
            phone = phone.substring(0, 3) + "*****" + phone.substring(8);
            bindphone_tv.setText(phone);
            btn_register_account.setVisibility(View.GONE);
            btn_bind_phone.setVisibility(View.GONE);
            btn_passwd.setVisibility(View.GONE);
        }
    }

    /**
     * Every handler calls hide() before the platform call, so this screen is hidden before the
     * next flow starts.
     */
    private void setListener() {
        // 账号注册
        btn_register_account.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the user info again at click time instead of using the field. A tourist is
                // sent to setBind, which matches the bind label set in initViews, and any other
                // user goes to Register.
                LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
                if (userInfo.isTourist()) {
                    hide();
                    LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setBind();
                } else {
                    hide();
                    LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).Register();
                }
            }
        });
        // 设置密码
        btn_passwd.setOnClickListener(new OnClickListener() {

            // The set-password and change-password buttons both call setPasswdNew; initViews
            // decides which of them a user can see.
            @Override
            public void onClick(View v) {
                hide();
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setPasswdNew();
            }
        });
        // 修改密码
        btn_change_passwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setPasswdNew();
            }
        });
        // 绑定手机
        btn_bind_phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).bindPhone();
            }
        });
        // 提交实名验证
        btn_real_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                // qq and weixin accounts go straight to LeduChangeRealInfoActivity. It is started
                // from the application context, so FLAG_ACTIVITY_NEW_TASK is required. Other
                // accounts use the platform's changeRealInfo flow.
                if ("qq".equals(userInfo.getShowNameType()) || "weixin".equals(userInfo.getShowNameType())) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(LeduGameSdkApplication.getApplication(), LeduChangeRealInfoActivity.class);
                    LeduGameSdkApplication.getApplication().startActivity(intent);
                } else {
                    LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).changeRealInfo();
                }
            }
        });
        btn_show_real_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).showRealInfo();
            }
        });
        // 修改绑定手机
        btn_change_phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).changePhone();
            }
        });
        // 切换账号
        btn_switch_account.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                // Account switching is handed to the platform after this screen is hidden.
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).switchAccount();
            }
        });
    }
}
