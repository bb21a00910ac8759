/*
 * Tests the QQ button on the login screen by faking the config switch, QQ's installation and QQ's
 * answer. loginScreen sets the server's open flags and installs a package under QQ's name or
 * another name. It then inits the SDK and waits until the platform holds the QQ flag before it
 * opens login. qqAnswers taps the button and delivers a result to the activity. The after-hook
 * puts every flag back to open so no test inherits another's config.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LeduQQLoginTest extends LeduTestBase {

    @After
    public void openAll() {
        server.setOpenFlags("1", "1", "0");
    }

    /** The login screen LeduSDK.login opens: QQ open in the config? installed? */
    private static LeduLoginActivity loginScreen(String qqOpen, boolean installed) {
        server.setOpenFlags(qqOpen, "1", "0");
        PackageInfo qq = new PackageInfo();
        qq.packageName = installed ? "com.tencent.mobileqq" : "other.app";
        // Which package name is installed decides whether QQ counts as present; the unrelated name
        // leaves it absent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        initSdk();
        // The QQ state is loaded after init, so login is opened only once it matches; opening
        // earlier could build the screen from the previous state.
        waitFor(() -> qqOpen.equals(platform().getQQOpenState()));
        LeduSDK.getInstance().login();
        return opened(LeduLoginActivity.class);
    }

    /** QQ's answer to the login the QQ button started. */
    private static void qqAnswers(LeduLoginActivity login, int resultCode, JSONObject response) {
        tap(login, "md_login_qq");
        Intent data = new Intent().putExtra("key_response", response.toString());
        // The response JSON reaches the activity as a string extra under key_response, together
        // with a fixed request code and the given result code.
        shadowOf(login).callOnActivityResult(11101, resultCode, data);
    }

    @Test
    public void qqButtonSignsIn() throws Exception {
        String openid = unique("qqopen");
        LeduLoginActivity login = loginScreen("1", true);
        // An OK answer carrying openid, token and expiry is the successful authorisation the
        // server accepts for a new openid.
        qqAnswers(login, Activity.RESULT_OK, new JSONObject().put("openid", openid)
                .put("access_token", unique("tok")).put("expires_in", "7776000"));
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());

        String call = U8SDK.getInstance().getReportedCalls().get(0);
        // Each reported call is the callback name, a space, then JSON, so the prefix is cut off
        // before parsing.
        JSONObject json = new JSONObject(call.substring("onLoginResult ".length()));
        assertEquals(platform().getUserInfo().getUuid(), json.getString("ledu_uuid"));
        assertEquals("qq", platform().getUserInfo().getShowNameType());
    }

    @Test
    public void refusedOrCancelledQQAnswerSignsNobodyIn() throws Exception {
        LeduLoginActivity login = loginScreen("1", true);
        int before = server.requestCount("/android/qq/login");
        // A cancelled answer is handled on the device: the cancel toast is there at once, with no
        // server round trip awaited.
        qqAnswers(login, Activity.RESULT_CANCELED, new JSONObject());
        assertEquals("QQ登录取消", toast());

        // An OK answer with only an openid still reaches the server's QQ login endpoint, so the
        // test waits for that request before it expects the failure toast.
        qqAnswers(login, Activity.RESULT_OK, new JSONObject().put("openid", unique("qqopen")));
        waitFor(() -> server.requestCount("/android/qq/login") > before);
        waitFor(() -> toast().equals("QQ授权失败，请重试"));
        assertFalse(platform().getUserInfo().isLogin());
        // No reported call means U8 was never told of a login.
        assertTrue(U8SDK.getInstance().getReportedCalls().isEmpty());
    }

    @Test
    public void qqButtonNeedsQQOpenAndInstalled() {
        // The button stays hidden when QQ is not installed, and also when the config flag is "2"
        // instead of "1".
        assertEquals(View.GONE, view(loginScreen("1", false), "md_login_qq").getVisibility());
        assertEquals(View.GONE, view(loginScreen("2", true), "md_login_qq").getVisibility());
    }
}
