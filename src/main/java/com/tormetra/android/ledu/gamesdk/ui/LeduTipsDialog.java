/*
 * Shows one of several tip panels in a single activity, chosen by the integer "action" extra of
 * the launching intent, and connects each panel's buttons to platform calls. onCreate inflates the
 * layout, then findViews caches every view, initViews makes the panel for the action visible and
 * adjusts the title bar, and setListeners attaches click handlers. Every handler closes the
 * activity, and several also call the shared LeduCommplatform instance to start login, phone
 * binding, real-info or try-play flows. The isPayNoBind flag, set while the panel is chosen,
 * decides whether closing also reports to the pay-no-bind listener.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

public class LeduTipsDialog extends LeduBaseActivity {

    private LinearLayout md_titlebar;
    private TextView md_title;
    private LinearLayout md_bind_layout;
    private LinearLayout md_update_layout;
    private LinearLayout md_login_layout;
    private LinearLayout md_need_login_layout;
    private LinearLayout md_agreement_layout;
    private ImageView md_back_btn;
    private ImageView md_close_btn;
    private Button md_btn_tips_bind;
    private Button md_btn_tips_login;
    private Button md_btn_tips_need_login;
    private TextView md_tv_agreement;
    private Button md_btn_agreement;
    /**
     * Set to true only by action 21 when the user is already logged in; the close handler reads it
     * to decide whether to call the pay-no-bind callback.
     */
    private boolean isPayNoBind = false;

    private Button md_btn_cover;
    private Button md_btn_no_cover;
    private LinearLayout md_record_cover_layout;
    private boolean isRecordCover = false;

    private LinearLayout md_tryplay_tip_layout;
    private TextView md_tv_cancel_tryplay;
    private TextView md_tv_confirm_tryplay;
    private LinearLayout md_tryplay_bind_tip_layout;
    private TextView md_tv_cancel_tryplay_bind;
    private TextView md_tv_confirm_tryplay_bind;
    private LinearLayout md_realinfo_tip_layout;
    private TextView md_tv_cancel_realinfo;
    private TextView md_tv_confirm_realinfo;
    private LinearLayout md_set_passwd_layout;
    private Button md_btn_tips_set_passwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_tips_dialog"));
        // findViews must run first, because initViews and setListeners call methods on the fields
        // it fills; with another order they would hit null fields and throw.
        findViews();
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        // The orientation is chosen again on every resume from the SDK settings: a
        // screen-orientation value of 18 locks the activity to portrait, and any other value locks
        // it to landscape. It is requested before super.onResume() runs.
        if (LeduCommplatform.getInstance(this).getMdGameSdkSettings().getScreenOrientation() == 18) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    /**
     * Each view name is turned into an id through MDResourceUtil. Every panel is looked up here,
     * whatever the action, because all panels come from the one md_tips_dialog layout and
     * initViews only changes which of them is visible.
     */
    private void findViews() {
        md_titlebar = (LinearLayout) findViewById(MDResourceUtil.getId("md_titlebar"));
        md_bind_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_bind_layout"));
        md_update_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_update_layout"));
        md_login_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_login_layout"));
        md_need_login_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_need_login_layout"));
        md_agreement_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_agreement_layout"));
        md_record_cover_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_record_cover_layout"));
        md_tryplay_tip_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_tryplay_tip_layout"));
        md_tryplay_bind_tip_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_tryplay_bind_tip_layout"));
        md_realinfo_tip_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_realinfo_tip_layout"));
        md_set_passwd_layout = (LinearLayout) findViewById(MDResourceUtil.getId("md_set_passwd_layout"));
        // The title, back and close views are searched inside md_titlebar, not the whole window,
        // so md_titlebar must be found first and must contain them.
        md_title = (TextView) md_titlebar.findViewById(MDResourceUtil.getId("md_title"));
        md_back_btn = (ImageView) md_titlebar.findViewById(MDResourceUtil.getId("md_back_btn"));
        md_close_btn = (ImageView) md_titlebar.findViewById(MDResourceUtil.getId("md_close_btn"));
        md_btn_tips_bind = (Button) findViewById(MDResourceUtil.getId("md_btn_tips_bind"));
        md_btn_tips_login = (Button) findViewById(MDResourceUtil.getId("md_btn_tips_login"));
        md_btn_tips_need_login = (Button) findViewById(MDResourceUtil.getId("md_btn_tips_need_login"));
        md_tv_agreement = (TextView) findViewById(MDResourceUtil.getId("md_tv_agreement"));
        md_btn_agreement = (Button) findViewById(MDResourceUtil.getId("md_btn_agreement"));
        md_btn_cover = (Button) findViewById(MDResourceUtil.getId("md_btn_cover"));
        md_btn_no_cover = (Button) findViewById(MDResourceUtil.getId("md_btn_no_cover"));
        md_btn_tips_set_passwd = (Button) findViewById(MDResourceUtil.getId("md_btn_tips_set_passwd"));
        md_tv_cancel_tryplay = (TextView) findViewById(MDResourceUtil.getId("md_tv_cancel_tryplay"));
        md_tv_confirm_tryplay = (TextView) findViewById(MDResourceUtil.getId("md_tv_confirm_tryplay"));
        md_tv_cancel_tryplay_bind = (TextView) findViewById(MDResourceUtil.getId("md_tv_cancel_tryplay_bind"));
        md_tv_confirm_tryplay_bind = (TextView) findViewById(MDResourceUtil.getId("md_tv_confirm_tryplay_bind"));
        md_tv_cancel_realinfo = (TextView) findViewById(MDResourceUtil.getId("md_tv_cancel_realinfo"));
        md_tv_confirm_realinfo = (TextView) findViewById(MDResourceUtil.getId("md_tv_confirm_realinfo"));
    }

    /**
     * Reads the action extra, which defaults to 0 when absent. Each known value makes one panel
     * visible. For example, action 22 shows md_login_layout, sets the title to the tips string and
     * hides the back arrow with INVISIBLE, which keeps its space in the title bar.
     */
    private void initViews() {
        int action = getIntent().getIntExtra("action", 0);
        switch (action) {
            // Action 1 only reveals the update panel and leaves the title and both title-bar
            // buttons as the layout defines them.
            case 1:
                md_update_layout.setVisibility(View.VISIBLE);
                break;

            case 22:
                md_login_layout.setVisibility(View.VISIBLE);
                md_title.setText(MDResourceUtil.getString("tips"));
                md_back_btn.setVisibility(View.INVISIBLE);
                break;
            case 21:
                // Action 21 branches on the login state of the application-wide platform instance.
                // A logged-in user sees the bind panel and sets isPayNoBind; otherwise the
                // need-login panel is shown and closing reports nothing.
                if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().isLogin()) {
                    isPayNoBind = true;
                    md_bind_layout.setVisibility(View.VISIBLE);
                    md_title.setText(MDResourceUtil.getString("tips"));
                    md_back_btn.setVisibility(View.INVISIBLE);
                } else {
                    md_need_login_layout.setVisibility(View.VISIBLE);
                    md_title.setText(MDResourceUtil.getString("tips"));
                    md_back_btn.setVisibility(View.INVISIBLE);
                }

                break;
            case 23:
                md_agreement_layout.setVisibility(View.VISIBLE);
                md_title.setText(MDResourceUtil.getString("agreement3"));
                // The agreement text is fetched as a string resource and passed through
                // Html.fromHtml, so markup in it shows as styled text instead of raw tags.
                String html = getString(MDResourceUtil.getString("agreement_content"));
                md_back_btn.setVisibility(View.INVISIBLE);
                md_tv_agreement.setText(Html.fromHtml(html));
                break;
            // Action 24 reuses the agreement panel and its button but sets a different title and a
            // plain string resource, with no HTML parsing.
            case 24:
                md_agreement_layout.setVisibility(View.VISIBLE);
                md_title.setText(MDResourceUtil.getString("ledu_coin_tips_title"));
                md_tv_agreement.setText(MDResourceUtil.getString("ledu_coin_tips"));
                md_back_btn.setVisibility(View.INVISIBLE);
                break;

            // Actions 26 to 29 hide both the back and close buttons, so the panel's own buttons
            // are the only on-screen way to dismiss it, and the close handler cannot be clicked
            // for these panels.
            case 26:
                md_tryplay_tip_layout.setVisibility(View.VISIBLE);
                md_title.setText(MDResourceUtil.getString("tips"));
                md_back_btn.setVisibility(View.INVISIBLE);
                md_close_btn.setVisibility(View.INVISIBLE);
                break;

            case 27:
                md_tryplay_bind_tip_layout.setVisibility(View.VISIBLE);
                md_title.setText(MDResourceUtil.getString("tips"));
                md_back_btn.setVisibility(View.INVISIBLE);
                md_close_btn.setVisibility(View.INVISIBLE);
                break;

            case 28:
                md_realinfo_tip_layout.setVisibility(View.VISIBLE);
                md_title.setText(MDResourceUtil.getString("tips"));
                md_back_btn.setVisibility(View.INVISIBLE);
                md_close_btn.setVisibility(View.INVISIBLE);
                break;

            case 29:
                md_set_passwd_layout.setVisibility(View.VISIBLE);
                md_title.setText(MDResourceUtil.getString("tips"));
                md_back_btn.setVisibility(View.INVISIBLE);
                md_close_btn.setVisibility(View.INVISIBLE);
                break;

            // An unknown action, including the default 0, changes no visibility and leaves the
            // title as the layout sets it.
            default:
                break;
        }
    }

    /**
     * Handlers that start another flow mostly call it before close(). The try-play confirm handler
     * is the exception: it closes first and then fires its callback. The agreement and cancel
     * handlers only close.
     */
    private void setListeners() {
        md_close_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // close() runs before the callbacks, so listeners are notified after this activity
                // has been asked to close. For action 21 with a logged-in user, the pay-no-bind
                // listener receives the platform's otherContext field and the result of
                // getOtherOrderInfo().
                close();
                if (isPayNoBind) {
                    LeduCommplatform
                            .getInstance(LeduGameSdkApplication.getApplication())
                            .getPayNoBindListener()
                            .payNoBindCallBack(
                                    LeduCommplatform
                                            .getInstance(LeduGameSdkApplication
                                                    .getApplication()).otherContext,
                                    LeduCommplatform
                                            .getInstance(LeduGameSdkApplication
                                                    .getApplication())
                                            .getOtherOrderInfo());
                }
                if (isRecordCover) {
                    LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getRecordCoverListener()
                            .recordCoverCallBack(false);
                }
            }
        });
        md_btn_tips_bind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Used by the bind panel: starts phone binding through the platform, then closes
                // this tip.
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).bindPhone();
                close();
            }
        });
        md_btn_tips_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // goLogin is given this activity as its context, so it is called before close().
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).goLogin(LeduTipsDialog.this);
                close();
            }
        });
        md_btn_tips_need_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same login call as the login panel, reached from the need-login panel that
                // action 21 shows to a logged-out user.
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).goLogin(LeduTipsDialog.this);
                close();
            }
        });
        md_btn_agreement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shared by actions 23 and 24, which both show the agreement panel; it only
                // dismisses.
                close();
            }
        });
        md_tv_cancel_tryplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        md_tv_confirm_tryplay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming try-play closes first and then fires the try-play listener; the
                // cancel link above only closes, with no callback.
                close();
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getTryPlayListener().tryPlayCallBack();
            }
        });
        md_tv_cancel_tryplay_bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        md_tv_confirm_tryplay_bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setBind is the same platform call that the user center's register button makes
                // for tourist accounts.
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setBind();
                close();
            }
        });
        md_tv_cancel_realinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        md_tv_confirm_realinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the platform's real-info change flow for the action 28 panel, then
                // closes.
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).changeRealInfo();
                close();
            }
        });
        md_btn_tips_set_passwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The set-password panel of action 29 calls bindPhone, the same platform call as
                // the bind panel's button.
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).bindPhone();
                close();
            }
        });
    }
}
