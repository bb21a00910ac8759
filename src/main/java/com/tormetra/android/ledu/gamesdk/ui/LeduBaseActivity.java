/*
 * Common base for the SDK's screens. Every instance registers with MDActivityManager in onCreate
 * and unregisters in onDestroy. onResume makes the content visible again through show(), undoing
 * an earlier hide(). Subclasses close through close() and get helpers for orientation, the title
 * bar, toasts, reading server answers, sending SMS codes and masking phone numbers; sendCode
 * relies on parseAnswer and toastRes.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDMobileSendMethod;
import com.tormetra.android.ledu.gamesdk.util.MDActivityManager;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeduBaseActivity extends Activity {

    /**
     * Static, so all subclasses share one value: it holds the class name of whichever screen ran
     * onCreate last.
     */
    protected static String TAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getName();
        // Paired with removeActivity in onDestroy, so the manager holds only screens still alive.
        MDActivityManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MDActivityManager.getAppManager().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after subclasses have requested orientation, since they do that before calling
        // super.onResume.
        show();
    }

    @Override
    public void onBackPressed() {
        // close() finishes the activity first, and super.onBackPressed then handles the back press
        // for an activity that is already finishing.
        close();
        super.onBackPressed();
    }

    protected void close() {
        finish();
    }

    protected void hide() {
        // Acts on the first child of the content frame, the root of the layout set by
        // setContentView; it must exist or this throws. Only a VISIBLE view is hidden, so a GONE
        // view stays GONE.
        int visibleValue = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getVisibility();
        if (visibleValue == View.VISIBLE) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.INVISIBLE);
        }
    }

    protected void show() {
        // Only INVISIBLE is turned back to VISIBLE, so a view set GONE elsewhere stays hidden.
        if (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getVisibility() == View.INVISIBLE) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 18 requests portrait and every other value landscape, as on the other screens.
     */
    protected void setScreenOrientation() {
        if (LeduCommplatform.getInstance(this).getMdGameSdkSettings().getScreenOrientation() == 18) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The md_title_bar include: the title from the string resource of the given name, and back and
     * close buttons that close the screen.
     */
    protected void initTitleBar(String titleName) {
        ((TextView) findViewById(MDResourceUtil.getId(this, "md_title"))).setText(
                getResources().getString(MDResourceUtil.getString(this, titleName)));
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        };
        findViewById(MDResourceUtil.getId(this, "md_back_btn")).setOnClickListener(closeListener);
        findViewById(MDResourceUtil.getId(this, "md_close_btn")).setOnClickListener(closeListener);
    }

    /**
     * Shows the string resource of the given name in a short toast.
     */
    protected void toastRes(String name) {
        Toast.makeText(this, getResources().getString(MDResourceUtil.getString(this, name)),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the answer when its code is 200; otherwise shows the server's msg and returns null.
     */
    protected JSONObject parseAnswer(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unreadable JSON returns null without a toast; callers see the same null as for a
            // rejection, only without a message.
            return null;
        }
        if (jo.optInt("code") != 200) {
            Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
            return null;
        }
        return jo;
    }

    /**
     * Sends an SMS code to the given phone with the signed-in user's uuid.
     */
    protected void sendCode(String mobile) {
        MDMobileSendMethod m = new MDMobileSendMethod();
        m.mobile = mobile;
        // The uuid is read at call time from the shared user info, so it follows whichever account
        // is current.
        m.uuid = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid();
        m.post(new MDLoadingHandler(this) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (parseAnswer(content) != null) toastRes("sendcode_success");
            }

            @Override
            public void onFailure(Throwable error) {
                toastRes("network_cannot_connect");
                super.onFailure(error);
            }
        });
    }

    /**
     * 13812341234 shows as 138****1234; a number shorter than 11 digits shows as it is.
     */
    protected static String maskPhone(String phone) {
        if (phone == null || phone.length() < 11) return phone;
        // Keeps the first three characters and everything from index 7 on. A 12-character input
        // such as 138123412345 becomes 138****12345, and null is returned as null.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
