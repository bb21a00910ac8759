/*
 * Robolectric tests of sign-in from a stored session through LeduAutoLoginActivity.
 * signedInEarlier signs in on the login screen, then tears down the in-memory state while the
 * stored uuid stays behind, as a new game run would find it. The tests cover a session the server
 * accepts, a session the server refuses and a server that cannot be reached, with a retry from the
 * tips dialog.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.ui.LeduAutoLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduTipsDialog;
import com.tormetra.android.ledu.gamesdk.util.MDActivityManager;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LeduAutoLoginTest extends LeduTestBase {

    /** Signs in on the login screen, then starts again as a new game run would: stored session only. */
    private static String signedInEarlier() {
        String user = unique("auto");
        String uuid = server.addUser(user, "secret1");
        signIn(user, "secret1");
        // Waits until the sign-in has reported to the game, so the session is stored before the
        // teardown starts.
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        // Finishing all screens, resetting the user, clearing the reports and draining the
        // started-screen queue mean that later checks see only what the automatic sign-in does.
        MDActivityManager.getAppManager().finishAllActivity();
        platform().setUserInfo(new LeduUserInfo());
        U8SDK.getInstance().clearReportedCalls();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // The stored "uuid" preference survives the teardown, and the automatic sign-in relies on
        // it.
        assertEquals(uuid, MDSharedPreferencesUtil.getParam(RuntimeEnvironment.getApplication(), "uuid", ""));
        return uuid;
    }

    private static void waitForScreen() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    @Test
    public void storedSessionSignsInWithoutTheLoginScreen() throws Exception {
        String uuid = signedInEarlier();
        // The count is taken before login, so the later before + 1 proves that exactly one login
        // request was sent.
        int before = server.requestCount("/android/user/login");

        LeduSDK.getInstance().login();
        opened(LeduAutoLoginActivity.class);
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());

        assertEquals(before + 1, server.requestCount("/android/user/login"));
        String call = U8SDK.getInstance().getReportedCalls().get(0);
        assertTrue(call, call.startsWith("onLoginResult "));
        // The report is "onLoginResult " followed by JSON, and its ledu_uuid and ssid must match
        // the user the SDK now holds.
        JSONObject json = new JSONObject(call.substring("onLoginResult ".length()));
        assertEquals(uuid, json.getString("ledu_uuid"));
        assertEquals(platform().getUserInfo().getSsid(), json.getString("ssid"));
        assertTrue(platform().getUserInfo().isLogin());
    }

    @Test
    public void refusedSessionReturnsToTheLoginScreen() {
        // The server drops every session of that uuid, so the stored session is refused.
        server.dropSessions(signedInEarlier());

        LeduSDK.getInstance().login();
        opened(LeduAutoLoginActivity.class);
        waitForScreen();

        opened(LeduLoginActivity.class);
        // The refusal returns to the login screen with the expired-login toast, leaves the user
        // signed out and reports nothing to the game.
        assertEquals("登录已失效，请重新登录", toast());
        assertFalse(platform().getUserInfo().isLogin());
        assertTrue(U8SDK.getInstance().getReportedCalls().isEmpty());
    }

    /** No server reachable: every connection goes through a proxy on a port nothing listens on. */
    @Test
    public void unreachableServerOpensTheRetryTips() throws Exception {
        signedInEarlier();
        int port;
        // Opening a server socket on port 0 gets a free port, and closing it leaves nothing
        // listening there, so every proxied connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ProxySelector original = ProxySelector.getDefault();
        Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        // Every URI is routed to the dead proxy, and connectFailed does nothing, so the connection
        // failure reaches the SDK.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(dead);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        int before = server.requestCount("/android/user/login");
        LeduTipsDialog tips;
        try {
            LeduSDK.getInstance().login();
            opened(LeduAutoLoginActivity.class);
            waitForScreen();
            tips = opened(LeduTipsDialog.class);
        } finally {
            // The default selector is restored in finally, so a failed wait cannot leave later
            // tests without a network.
            ProxySelector.setDefault(original);
        }
        // The tips dialog opens with action 22 and the login layout, and the unchanged request
        // count shows that no login request reached the server.
        assertEquals(22, tips.getIntent().getIntExtra("action", 0));
        assertEquals(View.VISIBLE, view(tips, "md_login_layout").getVisibility());
        assertFalse(platform().getUserInfo().isLogin());
        assertEquals(before, server.requestCount("/android/user/login"));

        // The proxy is back to normal by now, so the retry reaches the server and signs in.
        tap(tips, "md_btn_tips_login");
        opened(LeduAutoLoginActivity.class);
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        assertTrue(platform().getUserInfo().isLogin());
    }
}
