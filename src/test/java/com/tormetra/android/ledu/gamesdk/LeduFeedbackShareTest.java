/*
 * Robolectric tests of the feedback screen and of sharing. The share tests set a
 * LeduShareStatesListener, open the share screen through goShare, tap a share button and, for
 * WeChat, pass a reply straight to LeduWXEntryActivity.onResp. They then check the newest share
 * log on the test server and the callbacks collected in reported.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tormetra.android.ledu.gamesdk.api.LeduShareStatesListener;
import com.tormetra.android.ledu.gamesdk.ui.LeduFeedbackActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduShareActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduTipsDialog;
import com.tormetra.android.ledu.gamesdk.wxapi.LeduWXEntryActivity;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LeduFeedbackShareTest extends LeduTestBase {

    /**
     * Holds the listener callbacks in the order they arrive. JUnit makes a new instance for each
     * test, and the loop test clears the list between rounds.
     */
    private final List<String> reported = new ArrayList<>();

    /** Signs a new user in and empties the started-screen queue. */
    private void signedIn() {
        String user = unique("sharer");
        server.addUser(user, "secret1");
        signIn(user, "secret1");
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        // Drains the started-screen queue, so opened() in share() finds the share screen and not
        // the login screens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /** The game's goShare with its listener; returns the share screen it opened. */
    private LeduShareActivity share(String title) {
        platform().setLeduShareStatesListener(new LeduShareStatesListener() {
            public void shareSuccess() { reported.add("success"); }
            public void shareCancel() { reported.add("cancel"); }
            public void shareFail() { reported.add("fail"); }
        });
        HashMap<String, String> p = new HashMap<>();
        // The log's "type" echoes this content type, and the WeChat test expects it to be "1".
        p.put("shareContentType", "1");
        p.put("shareTitle", title);
        p.put("shareContent", "come and play");
        // The target URL carries the title, so the QQ test can match the log's "link" field
        // against it.
        p.put("shareTargetUrl", "https://game.example/s/" + title);
        platform().goShare(p);
        return opened(LeduShareActivity.class);
    }

    /** WeChat's answer to the share request, as it reaches the entry activity. */
    private static void weixinAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // errCode 0 is success, -2 is a user cancel and -3 is a failed send, which the tests pair
        // with the success, cancel and fail callbacks.
        Robolectric.buildActivity(LeduWXEntryActivity.class).setup().get().onResp(resp);
    }

    private Map<String, String> lastLog(int before) {
        // Waits for both a new log past before and a listener callback, because the upload and the
        // callback finish separately; it then returns the newest log.
        waitFor(() -> server.shareLogs().size() > before && !reported.isEmpty());
        List<Map<String, String>> logs = server.shareLogs();
        return logs.get(logs.size() - 1);
    }

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() {
        signedIn();
        platform().openFeedback();
        LeduFeedbackActivity fb = opened(LeduFeedbackActivity.class);
        // A text of spaces only is refused on the device: a toast appears and the request count
        // stays at before.
        int before = server.requestCount("/user/suggest/post");
        type(fb, "et_suggest", "   ");
        tap(fb, "btn_submit");
        assertEquals(string("feedback_cantempty_tips"), toast());
        assertEquals(before, server.requestCount("/user/suggest/post"));

        String text = unique("more levels please ");
        type(fb, "et_suggest", text);
        tap(fb, "btn_submit");
        // The submit has succeeded once the server holds the text and the screen is finishing.
        waitFor(() -> server.feedback().contains(text) && fb.isFinishing());
        assertEquals(string("feedback_success_tips"), toast());
    }

    @Test
    public void weixinShareIsRecordedAndReported() {
        signedIn();
        String title = unique("wx");
        LeduShareActivity screen = share(title);
        int before = server.shareLogs().size();
        tap(screen, "btn_share_wx");
        weixinAnswers(0);
        Map<String, String> log = lastLog(before);
        assertEquals("weixin", log.get("app"));
        // status "1" marks a completed share; the cancel and fail cases below record "0".
        assertEquals("1", log.get("status"));
        assertEquals(title, log.get("title"));
        assertEquals("1", log.get("type"));
        assertEquals(platform().getUserInfo().getUuid(), log.get("uuid"));
        assertEquals(List.of("success"), reported);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void qqShareIsRecordedAndReported() {
        signedIn();
        String title = unique("qq");
        LeduShareActivity screen = share(title);
        int before = server.shareLogs().size();
        // No reply is passed in for QQ, so the tap alone has to produce the success log, the
        // callback and the finishing screen.
        tap(screen, "btn_share_qq");
        Map<String, String> log = lastLog(before);
        assertEquals("qq", log.get("app"));
        assertEquals("1", log.get("status"));
        assertEquals("https://game.example/s/" + title, log.get("link"));
        assertEquals(List.of("success"), reported);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weixinCancelAndFailureAreRecordedAsNotShared() {
        signedIn();
        // Both WeChat codes leave a log with status "0", and each one reports its own callback.
        int[] codes = {-2, -3};
        String[] expected = {"cancel", "fail"};
        for (int i = 0; i < 2; i++) {
            reported.clear();
            LeduShareActivity screen = share(unique("wx"));
            int before = server.shareLogs().size();
            tap(screen, "btn_share_wx");
            weixinAnswers(codes[i]);
            assertEquals("0", lastLog(before).get("status"));
            assertEquals(List.of(expected[i]), reported);
        }
    }

    @Test
    public void signedOutShareOpensTheNeedLoginTips() {
        initSdk();
        // Without a sign-in, even an empty share request opens the tips dialog with action 21 and
        // the need-login layout.
        platform().goShare(new HashMap<>());
        LeduTipsDialog tips = opened(LeduTipsDialog.class);
        assertEquals(21, tips.getIntent().getIntExtra("action", 0));
        assertEquals(View.VISIBLE, view(tips, "md_need_login_layout").getVisibility());
    }
}
