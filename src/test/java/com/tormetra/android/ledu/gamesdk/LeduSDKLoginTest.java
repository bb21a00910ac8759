/*
 * Tests app startup and account login through LeduSDK. It covers the proxy application and config
 * values, the login screen opening, a successful sign-in reaching U8 as an onLoginResult report,
 * and refusals for a wrong password or empty fields. Request counts taken on the test server
 * before each action show whether the client really called the login endpoint.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.u8.sdk.LeduProxyApplication;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class LeduSDKLoginTest extends LeduTestBase {

    @Test
    public void appStartsAndLoginOpensTheLoginScreen() {
        assertTrue(LeduGameSdkApplication.getApplication() instanceof LeduProxyApplication);
        // The game id and orientation are already loaded at startup, before initSdk runs.
        assertEquals("1001", LeduGameSdkApplication.getParamsMap().get("game_id"));
        assertEquals(18, platform().getMdGameSdkSettings().getScreenOrientation());

        initSdk();
        // The QQ state is read right after initSdk without waiting, so init has set it by the time
        // it returns.
        assertEquals("1", platform().getQQOpenState());
        LeduSDK.getInstance().login();
        opened(LeduLoginActivity.class);
    }

    @Test
    public void accountLoginReachesU8() throws Exception {
        String user = unique("player");
        String uuid = server.addUser(user, "secret1");
        int before = server.requests().size();

        signIn(user, "secret1");
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());

        List<String> calls = U8SDK.getInstance().getReportedCalls();
        // The call text is passed as the failure message, so an unexpected callback shows in the
        // report.
        assertTrue(calls.get(0), calls.get(0).startsWith("onLoginResult "));
        JSONObject json = new JSONObject(calls.get(0).substring("onLoginResult ".length()));
        assertEquals(uuid, json.getString("ledu_uuid"));
        assertEquals(user, json.getString("ledu_platformUserName"));
        assertFalse(json.getString("ssid").isEmpty());
        assertTrue(platform().getUserInfo().isLogin());
        assertTrue(platform().hasLogin());
        // A higher request count shows the sign-in went through the test server.
        assertTrue(server.requests().size() > before);
    }

    @Test
    public void wrongPasswordLeavesTheUserLoggedOut() {
        String user = unique("player");
        server.addUser(user, "secret1");
        int before = server.requestCount("/android/username/login");

        signIn(user, "wrong1");
        waitFor(() -> server.requestCount("/android/username/login") > before);
        // Waits until toast() no longer returns "null", that is, until the server's answer has
        // produced a message.
        waitFor(() -> !toast().equals("null"));

        assertEquals("账号或密码错误", toast());
        assertFalse(platform().getUserInfo().isLogin());
        assertTrue(U8SDK.getInstance().getReportedCalls().isEmpty());
    }

    @Test
    public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() {
        int before = server.requestCount("/android/username/login");
        // An empty name is refused first; the steps after it show that a password of only spaces
        // is also refused as empty.
        LeduLoginActivity login = signIn("", "secret1");
        assertEquals(string("username_cantempty_tips"), toast());
        type(login, "et_account", "someone");
        type(login, "et_account_passwd", "  ");
        tap(login, "btn_account_login_submit");
        assertEquals(string("password_cantempty_tips"), toast());
        // Neither refusal sent a login request.
        assertEquals(before, server.requestCount("/android/username/login"));
    }
}
