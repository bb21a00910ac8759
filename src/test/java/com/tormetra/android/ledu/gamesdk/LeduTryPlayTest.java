/*
 * Tests the tourist (try-play) path. The login screen's try-play button opens a tips dialog.
 * Confirming it makes the SDK request a tourist account from the platform and report the login to
 * U8. tryPlayTips and playAsTourist are package-level so other tests can reuse them. The tests
 * also check that only tourists are sent on to binding, and that the button is hidden when the
 * game's settings turn tourists off.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduRegisterActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduTipsDialog;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LeduTryPlayTest extends LeduTestBase {

    /** The login screen's try-play button, its tips (action 26) and their confirm. */
    static LeduTipsDialog tryPlayTips() {
        initSdk();
        LeduSDK.getInstance().login();
        tap(opened(LeduLoginActivity.class), "btn_tryplay");
        LeduTipsDialog tips = opened(LeduTipsDialog.class);
        // The try-play button opens the tips dialog with action 26 and its try-play section
        // visible.
        assertEquals(26, tips.getIntent().getIntExtra("action", 0));
        assertEquals(View.VISIBLE, view(tips, "md_tryplay_tip_layout").getVisibility());
        return tips;
    }

    /** Plays as a new tourist; returns the tourist's uuid. */
    static String playAsTourist() {
        tap(tryPlayTips(), "md_tv_confirm_tryplay");
        // The tourist is signed in once U8 has recorded a call. Only then is the uuid read from
        // the platform's user info.
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        return platform().getUserInfo().getUuid();
    }

    @Test
    public void tryPlaySignsInATouristWhoIsAskedToBind() throws Exception {
        // The count is compared before and after, because the server is shared with the other
        // tests.
        int before = server.requestCount("/android/user/play");
        String uuid = playAsTourist();

        assertEquals(before + 1, server.requestCount("/android/user/play"));
        assertEquals("tourist", server.profile(uuid).getString("showNameType"));
        assertTrue(platform().getUserInfo().isTourist());
        assertTrue(platform().getUserInfo().isLogin());
        // U8's first recorded call is "onLoginResult " followed by JSON. Stripping that prefix
        // leaves the object whose ledu_uuid must equal the tourist's uuid.
        String call = U8SDK.getInstance().getReportedCalls().get(0);
        assertEquals(uuid, new JSONObject(call.substring("onLoginResult ".length())).getString("ledu_uuid"));

        // For a tourist, bindAccount opens the bind tips with action 27. Confirming leads to the
        // register screen with isTourist set and the has-account layout shown, and closes the
        // tips.
        platform().bindAccount();
        LeduTipsDialog bind = opened(LeduTipsDialog.class);
        assertEquals(27, bind.getIntent().getIntExtra("action", 0));
        assertEquals(View.VISIBLE, view(bind, "md_tryplay_bind_tip_layout").getVisibility());
        tap(bind, "md_tv_confirm_tryplay_bind");
        LeduRegisterActivity register = opened(LeduRegisterActivity.class);
        assertTrue(register.getIntent().getBooleanExtra("isTourist", false));
        assertEquals(View.VISIBLE, view(register, "layout_has_account").getVisibility());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void cancelledTryPlaySendsNothingAndOnlyTouristsAreAskedToBind() {
        int before = server.requestCount("/android/user/play");
        LeduTipsDialog tips = tryPlayTips();
        tap(tips, "md_tv_cancel_tryplay");
        assertTrue(tips.isFinishing());
        // Drains the main looper once, so anything the cancel posted has run before the request
        // count is compared.
        waitFor(() -> true);
        assertEquals(before, server.requestCount("/android/user/play"));
        assertFalse(platform().getUserInfo().isLogin());

        String user = unique("player");
        server.addUser(user, "secret1");
        signIn(user, "secret1");
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        // A user signed in by name and password is not a tourist, so bindAccount starts no screen.
        assertFalse(platform().getUserInfo().isTourist());
        platform().bindAccount();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tryPlayButtonHiddenWhenTheGameWantsNoTourists() {
        initSdk();
        // The setting is changed after initSdk and before login, so the login screen built next
        // reads it and hides the button.
        platform().getMdGameSdkSettings().setNeedTourist(false);
        LeduSDK.getInstance().login();
        assertEquals(View.GONE, view(opened(LeduLoginActivity.class), "btn_tryplay").getVisibility());
    }
}
