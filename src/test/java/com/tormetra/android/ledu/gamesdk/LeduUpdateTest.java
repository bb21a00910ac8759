/*
 * Tests the SDK's update check against the local server's forceUpdate value. The tests use 0 for
 * no update, 1 for optional, 2 for forced, and 3 for a value the SDK acts on with no screen. While
 * the version is unknown, both checkUpdate and checkUpdateAndLogin open the version page, which
 * stores the server's answer in the platform's version info. Once stored, no update or an unknown
 * value starts no page, while an optional update opens the page again. Only checkUpdateAndLogin
 * goes on to the login screen, after no update or a skip.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduVersionUpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LeduUpdateTest extends LeduTestBase {

    @After
    public void resetForceUpdate() {
        // The server is shared, so its setting goes back to 0 after each test.
        server.setForceUpdate(0);
    }

    /** The game's activity, from which it calls checkUpdate / checkUpdateAndLogin. */
    private static Activity game(int forceUpdate) {
        // Set before initSdk, so every answer in this test carries the chosen value.
        server.setForceUpdate(forceUpdate);
        initSdk();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The update page the SDK opened, once the server's answer is shown (or it closed). */
    private static LeduVersionUpdateActivity updatePage() {
        // The count is taken before the page is built. The wait therefore needs a version check
        // sent after this point, not one left over from an earlier call.
        int before = server.requestCount("/user/version/check");
        LeduVersionUpdateActivity page = opened(LeduVersionUpdateActivity.class);
        waitFor(() -> server.requestCount("/user/version/check") > before
                && platform().getVersionInfo() != null);
        return page;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int visibility(Activity a, String id) {
        return view(a, id).getVisibility();
    }

    @Test
    public void noUpdateClosesThePageAndGoesOnToLogin() {
        Activity game = game(0);
        // Nothing set ignoreUpdate (LeduAppInfo has no setter), so unknown version info opens the page.
        assertFalse(platform().getMdGameSdkSettings().isIgnoreUpdate());
        platform().checkUpdateAndLogin(game);
        LeduVersionUpdateActivity page = updatePage();
        // With forceUpdate 0, the page closes itself and the login screen is started.
        assertTrue(page.isFinishing());
        assertEquals(0, platform().getVersionInfo().getForceUpdate());
        opened(LeduLoginActivity.class);

        // With the answer stored, checkUpdate starts nothing and checkUpdateAndLogin goes straight
        // to the login screen.
        platform().checkUpdate(game);
        assertNull(nextStarted());
        platform().checkUpdateAndLogin(game);
        assertEquals(LeduLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateOffersASkipThatGoesOnToLoginOnlyFromCheckUpdateAndLogin() {
        Activity game = game(1);
        platform().checkUpdate(game);
        LeduVersionUpdateActivity page = updatePage();
        assertFalse(page.isFinishing());
        // The page shows the server's new version name and offers download, skip and close.
        assertTrue(((TextView) view(page, "tv_version_name")).getText().toString().contains("2.0.0"));
        assertEquals(View.VISIBLE, visibility(page, "btn_download"));
        assertEquals(View.VISIBLE, visibility(page, "btn_skip"));
        assertEquals(View.VISIBLE, visibility(page, "md_close_btn"));
        // Skipping after checkUpdate only closes the page.
        tap(page, "btn_skip");
        assertTrue(page.isFinishing());
        assertNull(nextStarted());

        // Called with login, the page opens again for the known optional update, and skipping then
        // leads to the login screen.
        platform().checkUpdateAndLogin(game);
        tap(updatePage(), "btn_skip");
        opened(LeduLoginActivity.class);
    }

    @Test
    public void forcedUpdateOffersOnlyTheDownload() {
        Activity game = game(2);
        platform().checkUpdate(game);
        LeduVersionUpdateActivity page = updatePage();
        // A forced update hides every way out except download.
        assertEquals(View.GONE, visibility(page, "btn_skip"));
        assertEquals(View.GONE, visibility(page, "md_back_btn"));
        assertEquals(View.GONE, visibility(page, "md_close_btn"));
        // Download opens the server's apk URL as a view intent.
        tap(page, "btn_download");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getBaseUrl() + "/download/game-2.0.0.apk", browser.getDataString());
    }

    @Test
    public void unknownForceUpdateStartsNeitherPageNorLogin() {
        Activity game = game(3);
        platform().checkUpdate(game);
        updatePage();
        // The value 3 is stored as given. With it known, neither call starts any screen.
        assertEquals(3, platform().getVersionInfo().getForceUpdate());
        platform().checkUpdate(game);
        platform().checkUpdateAndLogin(game);
        assertNull(nextStarted());
    }
}
