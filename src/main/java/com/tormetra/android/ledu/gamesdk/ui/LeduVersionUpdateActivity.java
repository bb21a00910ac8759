/*
 * onCreate runs the check only after the views and listeners are in place. parseUpdateData turns
 * the answer into a LeduVersionInfo and stores it on LeduCommplatform. It then either goes
 * straight to closeAndLogin or fills in the version text and shows the buttons that forceUpdate
 * allows. A network failure, an answer other than 200 or a missing data object closes the screen
 * without the login step.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduVersionInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDCheckUpdateMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the latest version and stores it in LeduCommplatform. forceUpdate 0 closes
 * the screen, 1 offers the download or a skip, 2 offers only the download. The download opens the
 * address in a browser. Opened by checkUpdateAndLogin, answer 0 and the skip go on to login with
 * the game's activity.
 */
public class LeduVersionUpdateActivity extends LeduBaseActivity {

    private Context mContext;

    private ImageView btn_back;
    private ImageView btn_close;
    private TextView tv_version_name;
    private TextView tv_update_content;
    private Button btn_download;
    private Button btn_skip;

    /**
     * Set only by parseUpdateData, which sets it before making btn_download visible.
     */
    private LeduVersionInfo versionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_version_update_activity"));
        initViews();
        setListeners();
        checkUpdate();
    }

    @Override
    public void onResume() {
        setScreenOrientation();
        super.onResume();
    }

    private void initViews() {
        mContext = this;

        initTitleBar("update_title");
        btn_back = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
        btn_close = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));
        tv_version_name = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_version_name"));
        tv_update_content = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_update_content"));
        // Both buttons stay hidden (layout) until the answer arrives.
        btn_download = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_download"));
        btn_skip = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_skip"));
    }

    private void setListeners() {
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAndLogin();
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                // The address goes to whatever app handles ACTION_VIEW for it. This screen stays
                // open afterwards, so a forced update keeps blocking.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getDownloadUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void closeAndLogin() {
        // close runs first. Login then starts only when the caller left a background on
        // LeduCommplatform; without one the screen just closes.
        close();
        LeduCommplatform platform = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication());
        if (platform.getLoginLoadingDialogBackground() != null) {
            platform.goLogin(platform.getLoginLoadingDialogBackground());
        }
    }

    private void checkUpdate() {
        new MDCheckUpdateMethod().post(new MDLoadingHandler(this) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                parseUpdateData(content);
            }

            @Override
            public void onFailure(Throwable e) {
                toastRes("network_cannot_connect");
                super.onFailure(e);
                // After a failure no login follows, unlike the forceUpdate 0 path.
                LeduVersionUpdateActivity.this.close();
            }
        });
    }

    private void parseUpdateData(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that cannot be parsed only prints the stack trace and returns, which leaves the
        // screen open with its buttons hidden.
        if (jo == null) return;
        JSONObject joData = jo.optJSONObject("data");
        // A code other than 200 and a missing data object both show the server's msg and close the
        // screen with no login.
        if (jo.optInt("code") != 200 || joData == null) {
            Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
            close();
            return;
        }
        versionInfo = new LeduVersionInfo();
        // optInt gives 0 for a missing or non-numeric forceUpdate, which takes the no-update path
        // below.
        versionInfo.setForceUpdate(joData.optInt("forceUpdate"));
        versionInfo.setVersionName(joData.optString("versionName"));
        versionInfo.setDownloadUrl(joData.optString("downloadUrl"));
        versionInfo.setContent(joData.optString("content"));
        // Stored before the branch, so LeduCommplatform holds the version even when no update is
        // offered.
        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setVersionInfo(versionInfo);

        if (versionInfo.getForceUpdate() == 0) {
            closeAndLogin();
            return;
        }
        // update_version_name is looked up by name and used as a format string, with the version
        // name as its argument.
        tv_version_name.setText(getResources().getString(
                MDResourceUtil.getString(mContext, "update_version_name"), versionInfo.getVersionName()));
        tv_update_content.setText(versionInfo.getContent());
        btn_download.setVisibility(View.VISIBLE);
        if (versionInfo.getForceUpdate() == 2) {
            // A forced update offers no way past it but the download.
            btn_back.setVisibility(View.GONE);
            btn_close.setVisibility(View.GONE);
        } else {
            // Any value other than 0 and 2, such as 1, shows Skip next to Download.
            btn_skip.setVisibility(View.VISIBLE);
        }
    }
}
