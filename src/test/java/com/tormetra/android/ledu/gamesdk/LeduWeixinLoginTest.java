/*
 * Tests WeChat login and share answers as the SDK's entry activity receives them. A test builds
 * LeduWXEntryActivity and calls onResp directly with a response object. For login, the login
 * screen must be open first, since it registers the listener that carries the code on. The code
 * then goes through the WeChat token and user-info calls and the platform's weixin login, and ends
 * with a login reported to U8. These calls go to the local server unless ledu.weixin.url is
 * pointed elsewhere. A host activity can also sign in by broadcasting a token it obtained itself.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tormetra.android.ledu.gamesdk.api.LeduWXShareStatesListener;
import com.tormetra.android.ledu.gamesdk.service.WXLoginSccessBroadcastReceiver;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.wxapi.LeduWXEntryActivity;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LeduWeixinLoginTest extends LeduTestBase {

    /** WeChat's answer to the entry activity it starts. */
    private static LeduWXEntryActivity answer(BaseResp resp) {
        // A new entry activity is built and resumed for each answer before onResp runs. Tests then
        // check that it finished itself.
        LeduWXEntryActivity entry = Robolectric.buildActivity(LeduWXEntryActivity.class).setup().get();
        entry.onResp(resp);
        return entry;
    }

    /** The login screen LeduSDK.login opens (it registers the listener), then the answer. */
    private static LeduWXEntryActivity authAnswer(int errCode, String code) {
        initSdk();
        LeduSDK.getInstance().login();
        opened(LeduLoginActivity.class);
        return answer(resp(errCode, code));
    }

    /** U8 got the WeChat user's login. */
    private static void signedIn(String code) throws Exception {
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        String call = U8SDK.getInstance().getReportedCalls().get(0);
        // The recorded call is "onLoginResult " followed by JSON. Its ledu_uuid must match the
        // stored user, and its ssid must not be empty.
        JSONObject json = new JSONObject(call.substring("onLoginResult ".length()));
        assertEquals(platform().getUserInfo().getUuid(), json.getString("ledu_uuid"));
        assertFalse(json.getString("ssid").isEmpty());
        assertEquals("weixin", platform().getUserInfo().getShowNameType());
        // The show name must be the fixed prefix followed by the auth code, which ties the account
        // to this code.
        assertEquals("微信玩家" + code, platform().getUserInfo().getShowName());
    }

    @Test
    public void weixinAuthCodeSignsIn() throws Exception {
        String code = unique("c");
        // Exactly one user-info request per sign-in. It is counted around the call because the
        // server is shared.
        int before = server.requestCount("/sns/userinfo");
        LeduWXEntryActivity entry = authAnswer(0, code);
        signedIn(code);
        assertEquals(before + 1, server.requestCount("/sns/userinfo"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelOrEmptyCodeSignsNobodyIn() {
        int tokens = server.requestCount("/sns/oauth2/access_token");
        // Error code -2 finishes the entry screen without requesting a token.
        assertTrue(authAnswer(-2, null).isFinishing());
        assertEquals(tokens, server.requestCount("/sns/oauth2/access_token"));

        // WeChat refuses an empty code; the SDK goes on, the platform refuses.
        int logins = server.requestCount("/android/weixin/login");
        answer(resp(0, ""));
        waitFor(() -> server.requestCount("/android/weixin/login") > logins);
        // The platform's refusal surfaces as the expected toast, polled until it appears; no login
        // reaches U8.
        waitFor(() -> toast().equals("微信授权已失效，请重新授权"));
        assertFalse(platform().getUserInfo().isLogin());
        assertTrue(U8SDK.getInstance().getReportedCalls().isEmpty());
    }

    /** WeChat's API answers an error status: to the token of code "down", and to every user info. */
    @Test
    public void weixinApiErrorsCloseTheEntryScreenAndSignNobodyIn() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, read back with getAddress.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            // Only a token request whose query lacks code=down succeeds with a fixed token. Every
            // other request, user info included, gets 503 with a plain-text body.
            boolean token = path.equals("/sns/oauth2/access_token") && !ex.getRequestURI().getQuery().contains("code=down");
            byte[] body = (token ? "{\"access_token\":\"t1\",\"openid\":\"o1\"}" : "busy").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(token ? 200 : 503, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        api.start();
        String weixin = System.getProperty("ledu.weixin.url");
        // The WeChat URL is swapped for this test only. The finally block restores it and stops
        // the API server even if an assertion fails.
        System.setProperty("ledu.weixin.url", "http://127.0.0.1:" + api.getAddress().getPort());
        try {
            int logins = server.requestCount("/android/weixin/login");
            // With code down, the token call fails and the entry screen closes. With code up, the
            // token succeeds but user info fails. Either way, no platform login is sent and nobody
            // is signed in.
            LeduWXEntryActivity entry = authAnswer(0, "down");
            waitFor(entry::isFinishing);
            entry = answer(resp(0, "up"));
            waitFor(entry::isFinishing);
            // The requests come in order: down's token, up's token, up's user info. Nothing
            // follows a failed step.
            assertEquals(List.of("/sns/oauth2/access_token", "/sns/oauth2/access_token", "/sns/userinfo"), asked);
            assertEquals(logins, server.requestCount("/android/weixin/login"));
            assertFalse(platform().getUserInfo().isLogin());
        } finally {
            System.setProperty("ledu.weixin.url", weixin);
            api.stop(0);
        }
    }

    private static SendAuth.Resp resp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void hostBroadcastSignsIn() throws Exception {
        initSdk();
        String code = unique("c");
        // The server issues token values for this code, which the broadcast then carries as a host
        // would.
        JSONObject token = server.weixinAuth(code);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WXLoginSccessBroadcastReceiver receiver = new WXLoginSccessBroadcastReceiver();
        // Android hands a receiver the activity that registered it; Robolectric its base context.
        host.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { receiver.onReceive(host, i); }
        }, new IntentFilter("wx.login"), Context.RECEIVER_NOT_EXPORTED);
        // The broadcast is limited to the app's package, matching the not-exported registration.
        // The token fields go in as string extras and the expiry as the int token_expire_time.
        Intent login = new Intent("wx.login").setPackage(host.getPackageName());
        for (String key : new String[] {"access_token", "openid", "refresh_token", "unionid"})
            login.putExtra(key, token.getString(key));
        login.putExtra("token_expire_time", token.getInt("expires_in"));
        host.sendBroadcast(login);
        signedIn(code);
    }

    @Test
    public void shareAnswersReachTheShareListener() {
        List<String> heard = new ArrayList<>();
        platform().setLeduWXShareStatesListener(new LeduWXShareStatesListener() {
            public void wxShareSuccess() { heard.add("success"); }
            public void wxShareCancel() { heard.add("cancel"); }
            public void wxShareFail() { heard.add("fail"); }
        });
        // Error codes 0, -2 and -3 must reach success, cancel and fail in that order, and each
        // entry screen must finish.
        for (int errCode : new int[] {0, -2, -3}) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = errCode;
            assertTrue(answer(resp).isFinishing());
        }
        assertEquals(List.of("success", "cancel", "fail"), heard);
    }
}
