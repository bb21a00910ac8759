/*
 * Checks the tips dialog the SDK opens for its text screens. The cases are the login screen's
 * agreement link, the user centre's coin-tips icon, and the service-phone link on the
 * forgot-password screen for accounts without a bound phone. Each test opens a screen through the
 * SDK, taps a view by resource name, then inspects the next started activity or the latest
 * AlertDialog.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.ui.LeduForgetPasswdNoBindPhoneActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduTipsDialog;
import com.tormetra.android.ledu.gamesdk.ui.LeduUserCenterActivity;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LeduTipsTest extends LeduTestBase {

    private static String text(LeduTipsDialog tips, String id) {
        // Reads a TextView's text from the tips dialog by resource name.
        return ((TextView) view(tips, id)).getText().toString();
    }

    @Test
    public void loginScreenAgreementShowsTheRenderedTextAndCloses() {
        initSdk();
        LeduSDK.getInstance().login();
        LeduLoginActivity login = opened(LeduLoginActivity.class);
        tap(login, "md_tv_agreement");
        LeduTipsDialog tips = opened(LeduTipsDialog.class);
        // The login screen's link passes action 23, and the dialog then shows its agreement
        // section with the agreement3 title.
        assertEquals(23, tips.getIntent().getIntExtra("action", 0));
        assertEquals(View.VISIBLE, view(tips, "md_agreement_layout").getVisibility());
        assertEquals(string("agreement3"), text(tips, "md_title"));
        String agreement = text(tips, "md_tv_agreement");
        // The text must contain the agreement's opening words but no <p> tag, so the dialog shows
        // rendered text, not raw markup.
        assertTrue(agreement, agreement.contains("欢迎使用本游戏平台"));
        assertFalse(agreement, agreement.contains("<p>"));
        tap(tips, "md_btn_agreement");
        // The dialog's own button finishes it; no other screen is involved.
        assertTrue(tips.isFinishing());
    }

    @Test
    public void userCentreTipsIconShowsTheCoinTips() {
        String user = unique("coins");
        server.addUser(user, "secret1");
        signIn(user, "secret1");
        // Login is complete once U8 has recorded a call; before that, openUserCenter opens
        // nothing.
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        // Drains every activity intent recorded so far, such as the login screen, so that opened
        // reads the user centre and not an older entry.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        platform().openUserCenter();
        LeduUserCenterActivity centre = opened(LeduUserCenterActivity.class);
        tap(centre, "ledu_tips");
        LeduTipsDialog tips = opened(LeduTipsDialog.class);
        // The coin tips reuse the agreement layout, filled with the coin title and text from
        // resources.
        assertEquals(View.VISIBLE, view(tips, "md_agreement_layout").getVisibility());
        assertEquals(string("ledu_coin_tips_title"), text(tips, "md_title"));
        assertEquals(string("ledu_coin_tips"), text(tips, "md_tv_agreement"));
    }

    @Test
    public void servicePhoneDialsOnlyWhenConfirmed() {
        initSdk();
        platform().forgetPasswdNoBindPhone();
        LeduForgetPasswdNoBindPhoneActivity screen = opened(LeduForgetPasswdNoBindPhoneActivity.class);
        String number = string("nobindphone_service_phone");

        tap(screen, "tv_service_phone");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message must end with the service number taken from resources.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(number));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling must start nothing: after the dialog closes, no activity was recorded.
        waitFor(() -> !dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // tap waits past the double-tap window, so this second tap is accepted and opens a new
        // dialog, read again as the latest.
        tap(screen, "tv_service_phone");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !confirm.isShowing());
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Confirming starts a dial intent, not a direct call, with the same number as a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }
}
