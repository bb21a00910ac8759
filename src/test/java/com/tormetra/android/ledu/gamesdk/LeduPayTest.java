/*
 * Robolectric tests of the pay flow. LeduSDK.pay opens LeduPayWeb, whose WebView loads the
 * server's pay page. The tests fetch that page themselves and call the page's bridge objects
 * MDJsWrapperApp, MDJsExtend and MDJsWrapperUser directly, as its script would. Alipay answers
 * come through PayTask.setNextResult, WeChat answers through LeduWXEntryActivity.onResp, and each
 * outcome is read from the U8SDK reports, such as "onResult 10 pay success". fromPage runs bridge
 * calls on a separate thread to show which calls are posted to the main thread.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tormetra.android.ledu.gamesdk.http.web.MDJsExtend;
import com.tormetra.android.ledu.gamesdk.http.web.MDJsWrapperApp;
import com.tormetra.android.ledu.gamesdk.http.web.MDJsWrapperUser;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduPayWeb;
import com.tormetra.android.ledu.gamesdk.ui.LeduRegisterActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduTipsDialog;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.wxapi.LeduWXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class LeduPayTest extends LeduTestBase {

    /**
     * Set by payPage or payPageAfterTips; app(), resultPageDone and paydone read web, so one of
     * those must run first.
     */
    private LeduPayWeb page;
    private WebView web;

    /** Signs in a new user (with a bound phone if given) and waits for the login. */
    private static void signedIn(String mobile) {
        String user = unique("payer");
        // An empty mobile gives an account with no bound phone, which the payWithoutABoundPhone
        // test relies on.
        server.addUser(user, "secret1", mobile);
        signIn(user, "secret1");
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        // Clears the login report, so result() returns the pay answer and not the sign-in.
        U8SDK.getInstance().clearReportedCalls();
    }

    private static PayParams order(String id) {
        PayParams p = new PayParams();
        p.setOrderID(id);
        p.setProductDesc("60 gems");
        p.setServerId("s1");
        p.setRoleName("hero");
        // A price of 6 appears on the server's order as pay_money "6.00".
        p.setPrice(6);
        p.setExtension("ext");
        return p;
    }

    /** What the WebView does with an address: fetches it from the stand-in. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for codes of 400 and up, so the error stream is read and an error
        // page's body is still returned.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** LeduSDK.pay, the pay page opened and served; its script's setOrderId; the order. */
    private JSONObject payPage() throws Exception {
        String game = unique("g");
        LeduSDK.getInstance().pay(order(game));
        page = opened(LeduPayWeb.class);
        web = view(page, "md_wv");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/order/android/paypage?"));
        String html = fetch(shadowOf(web).getLastLoadedUrl());
        // The newest order on the server is the one this pay created: the page's HTML contains its
        // order_id, and its game_order_id equals the game's own id.
        JSONObject order = server.order(server.lastOrderId());
        assertTrue(html, html.contains(order.getString("order_id")));
        assertEquals(game, order.getString("game_order_id"));
        app().setOrderId(order.getString("order_id"));
        return order;
    }

    private MDJsWrapperApp app() {
        // Looks up the bridge object the screen registered under jsClassName.
        return (MDJsWrapperApp) shadowOf(web).getJavascriptInterface(MDJsWrapperApp.jsClassName);
    }

    private static String result() {
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        return U8SDK.getInstance().getReportedCalls().get(0);
    }

    /** The result page the SDK loaded after the pay answer, as served; then its done button. */
    private String resultPageDone() throws Exception {
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/order/android/resultpage?"));
        String html = fetch(shadowOf(web).getLastLoadedUrl());
        // Clears the reports, so result() afterwards sees only what the SDK reports from the
        // result page's close onward.
        U8SDK.getInstance().clearReportedCalls();
        app().closeWindow(1);
        return html;
    }

    private static boolean weixinSent() {
        // A WeChat pay request is detected by the WeChat SDK's own log line for a pay-type
        // sendReq.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("sendReq, req type = " + ConstantsAPI.COMMAND_PAY_BY_WX));
    }

    @Test
    public void alipayUnpaidThenPaid() throws Exception {
        signedIn(unusedPhone());
        JSONObject order = payPage();
        assertEquals("6.00", order.getString("pay_money"));
        assertEquals("hero", order.getString("role_name"));
        // With no next result set and the order unpaid, the result page shows a cancel and the
        // game gets code 33.
        app().aliPayOnclick(order.getString("alipay"));
        assertTrue(resultPageDone().contains("支付取消"));
        assertEquals("onResult 33 pay cancel", result());
        assertTrue(page.isFinishing());

        order = payPage();
        // A 9000 status together with an order the server marks as paid gives the success page and
        // code 10.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        server.markPaid(order.getString("order_id"));
        app().aliPayOnclick(order.getString("alipay"));
        assertTrue(resultPageDone().contains("支付成功"));
        assertEquals("onResult 10 pay success", result());
    }

    @Test
    public void weixinPayAnswersThroughTheListener() throws Exception {
        signedIn(unusedPhone());
        JSONObject order = payPage();
        app().weixinPayOnclick("null"); // no pay string from the page: nothing sent
        assertFalse(weixinSent());
        // A real pay string from the order does send the WeChat request.
        app().weixinPayOnclick(order.getString("weixinpay"));
        assertTrue(weixinSent());
        server.markPaid(order.getString("order_id"));
        // errCode 0 on a paid order gives success.
        weixinAnswers(0);
        assertTrue(resultPageDone().contains("支付成功"));
        assertEquals("onResult 10 pay success", result());

        // status 6: the server leaves it to the app's own pay answer
        order = payPage();
        app().weixinPayOnclick(order.getString("weixinpay"));
        server.setOrderStatus(order.getString("order_id"), 6);
        // With the order at status 6, WeChat's errCode -1 decides the result: the page shows
        // failure and the game gets code 11.
        weixinAnswers(-1);
        assertTrue(resultPageDone().contains("支付失败"));
        assertEquals("onResult 11 pay fail", result());
    }

    @Test
    public void backBeforeThePayIsDoneAsksThenCancelsOrFails() throws Exception {
        signedIn(unusedPhone());
        payPage();
        // Closing before the pay is done asks with the paycenter_exit text, and cancel_btn keeps
        // the page open without a report.
        tap(page, "md_close_btn");
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("paycenter_exit"), ((TextView) dlg.findViewById(MDResourceUtil.getId("had_bind_tx"))).getText().toString());
        dlg.findViewById(MDResourceUtil.getId("cancel_btn")).performClick(); // stays on the page
        waitFor(() -> true);
        assertFalse(page.isFinishing());
        assertTrue(U8SDK.getInstance().getReportedCalls().isEmpty());
        // Back asks the same question, and next_btn leaves with a cancel report.
        page.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(MDResourceUtil.getId("next_btn")).performClick();
        assertEquals("onResult 33 pay cancel", result());
        assertTrue(page.isFinishing());

        U8SDK.getInstance().clearReportedCalls();
        payPage();
        // After the page has set paydone to "3", leaving through the dialog reports a failure
        // instead of a cancel.
        paydone("3");
        page.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(MDResourceUtil.getId("next_btn")).performClick();
        assertEquals("onResult 11 pay fail", result());

        // the page said the pay is done: back checks the order, no dialog
        U8SDK.getInstance().clearReportedCalls();
        JSONObject order = payPage();
        server.markPaid(order.getString("order_id"));
        paydone("1");
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        page.onBackPressed();
        assertEquals("onResult 10 pay success", result());
        // The dialog has not changed, so back showed no new one.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** WeChat's pay answer, as it reaches the app's pay entry screen. */
    private static void weixinAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Robolectric.buildActivity(LeduWXEntryActivity.class).setup().get().onResp(resp);
    }

    private void paydone(String value) {
        ((MDJsExtend) shadowOf(web).getJavascriptInterface(MDJsExtend.jsClassName)).set("paydone", value);
    }

    @Test
    public void payWithoutABoundPhoneTouristOrSignedOut() throws Exception {
        initSdk();
        LeduSDK.getInstance().pay(order(unique("g")));
        // Signed out, pay opens the tips dialog with the need-login layout and without the bind
        // layout, and closing it starts no screen.
        LeduTipsDialog tips = opened(LeduTipsDialog.class);
        assertEquals(View.VISIBLE, view(tips, "md_need_login_layout").getVisibility());
        assertEquals(View.GONE, view(tips, "md_bind_layout").getVisibility());
        tap(tips, "md_close_btn");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Signed in without a phone, pay asks to bind one first, and closing that tip still opens
        // the pay page.
        signedIn("");
        JSONObject order = payPageAfterTips();
        assertEquals("60 gems", order.getString("desc"));
        U8SDK.getInstance().clearReportedCalls();
        app().aliPayOnclick(order.getString("alipay"));
        resultPageDone();
        assertEquals("onResult 33 pay cancel", result());
    }

    private JSONObject payPageAfterTips() throws Exception {
        String game = unique("g");
        LeduSDK.getInstance().pay(order(game));
        LeduTipsDialog tips = opened(LeduTipsDialog.class);
        assertEquals(View.VISIBLE, view(tips, "md_bind_layout").getVisibility());
        tap(tips, "md_close_btn");
        page = opened(LeduPayWeb.class);
        web = view(page, "md_wv");
        // The page is fetched before lastOrderId is read, in the same order as in payPage.
        fetch(shadowOf(web).getLastLoadedUrl());
        JSONObject order = server.order(server.lastOrderId());
        assertEquals(game, order.getString("game_order_id"));
        app().setOrderId(order.getString("order_id"));
        return order;
    }

    @Test
    public void touristPayGoesToRegistrationToBind() {
        initSdk();
        LeduSDK.getInstance().login();
        LeduLoginActivity login = opened(LeduLoginActivity.class);
        tap(login, "btn_tryplay");
        // Confirming tourist play signs in as a tourist, which the wait checks.
        tap(opened(LeduTipsDialog.class), "md_tv_confirm_tryplay");
        waitFor(() -> platform().getUserInfo().isTourist());
        String lastOrder = server.lastOrderId();
        LeduSDK.getInstance().pay(order(unique("g")));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LeduRegisterActivity.class.getName(), next.getComponent().getClassName());
        // A tourist's pay opens registration with isTourist set, and no order is created on the
        // server.
        assertTrue(next.getBooleanExtra("isTourist", false));
        assertEquals(lastOrder, server.lastOrderId());
    }

    @Test
    public void networkErrorShowsThe404PageWhoseRefreshReloads() throws Exception {
        signedIn(unusedPhone());
        payPage();
        String failing = shadowOf(web).getLastLoadedUrl();
        // A host-lookup error makes the page load the bundled 404 asset, whose script calls
        // refreshPage through MDGameSdkUser.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", failing);
        assertEquals("file:///android_asset/html/404.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("html/404.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("window.MDGameSdkUser.refreshPage()"));
        }
        fromPage(((MDJsWrapperUser) shadowOf(web).getJavascriptInterface("MDGameSdkUser"))::refreshPage, false);
        // refreshPage only posts the reload, so the URL changes only when the main looper runs and
        // then loads the failing address again.
        assertEquals("file:///android_asset/html/404.html", shadowOf(web).getLastLoadedUrl()); // not on the bridge thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failing, shadowOf(web).getLastLoadedUrl());
    }

    /** A call of the page's script: on WebView's bridge thread, while the main looper runs or waits. */
    private static void fromPage(Runnable call, boolean mainRuns) throws Exception {
        // Runs the call on a thread named like WebView's bridge. With mainRuns true, waitFor keeps
        // the main looper going until the call is done; otherwise the call must finish without it,
        // and get fails after 10 seconds.
        FutureTask<Void> bridge = new FutureTask<>(call, null);
        new Thread(bridge, "JavaBridge").start();
        if (mainRuns) waitFor(bridge::isDone);
        bridge.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void pageCallsReachTheScreenOnTheMainThreadAndOnlyTheServersPagesGetTheUser() throws Exception {
        signedIn(unusedPhone());
        payPage();
        String first = web.getUrl();
        MDJsWrapperUser user = (MDJsWrapperUser) shadowOf(web).getJavascriptInterface("MDGameSdkUser");
        String[] uuid = {null};
        // On the server's page the bridge returns the signed-in user's uuid.
        fromPage(() -> uuid[0] = user.getUuid(), true);
        assertEquals(platform().getUserInfo().getUuid(), uuid[0]);
        // phoneCall from the bridge reaches the screen as a dialog titled phonecall_tips1.
        fromPage(() -> app().phoneCall("4001234567"), true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("phonecall_tips1"), shadowOf(call).getTitle().toString());

        for (String url : new String[] {first, server.getBaseUrl() + "/order/android/resultpage?status=1", server.getBaseUrl() + "/help"})
            shadowOf(web).pushEntryToHistory(url); // the pages the WebView went through
        // goFirstPage is posted as well, so the WebView stays on /help until the looper idles and
        // then goes back to the first page in the history.
        fromPage(app()::goFirstPage, false);
        assertEquals(server.getBaseUrl() + "/help", web.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, web.getUrl());

        // a page from elsewhere gets no user and calls no one
        web.loadUrl("https://pages.example/offer");
        fromPage(() -> uuid[0] = user.getUuid(), true);
        assertNull(uuid[0]);
        fromPage(() -> app().phoneCall("4001234567"), true);
        waitFor(() -> true);
        assertSame(call, ShadowAlertDialog.getLatestAlertDialog());

        // closeWindow(0) from the bridge shows the pay-center exit question once the main looper
        // has run.
        fromPage(() -> app().closeWindow(0), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("paycenter_exit"), ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(MDResourceUtil.getId("had_bind_tx"))).getText().toString());
    }
}
