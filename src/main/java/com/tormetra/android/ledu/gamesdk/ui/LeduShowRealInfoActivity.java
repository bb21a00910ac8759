/*
 * Reads the stored user's real name and ID card number once in initViews and shows each through
 * mask, which replaces the middle characters with stars; nothing is sent anywhere.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Shows the stored real name (first character kept) and ID card number (first 3 and last 4 kept),
 * the rest as *. No request.
 */
public class LeduShowRealInfoActivity extends LeduBaseActivity {

    private Context mContext;

    private TextView tv_real_name;
    private TextView tv_id_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_show_real_info_activity"));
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

        initTitleBar("realinfo_show_title");
        tv_real_name = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_real_name"));
        tv_id_card = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_id_card"));

        LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
        // With head 1 and tail 0, "Alice" shows as "A****", and a one-character name is shown as
        // it is.
        tv_real_name.setText(mask(userInfo.getRealName(), 1, 0));
        // An 18-character number such as "123456789012345678" shows as "123", then 11 stars, then
        // "5678".
        tv_id_card.setText(mask(userInfo.getIdCard(), 3, 4));
    }

    private void setListeners() {
    }

    /** Keeps the first head and last tail characters and puts a * for each one between. */
    private static String mask(String s, int head, int tail) {
        // A string no longer than head + tail comes back unmasked, for example a 7-character
        // number with 3 and 4, and null comes back as null.
        if (s == null || s.length() <= head + tail) return s;
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        // One star is added per hidden character, so the masked text is as long as the original.
        for (int i = head; i < s.length() - tail; i++) {
            sb.append('*');
        }
        // With tail 0, the substring from s.length() is empty, so nothing follows the stars.
        return sb.append(s.substring(s.length() - tail)).toString();
    }
}
