/*
 * Robolectric tests of the local account list and the exit dialog. The first test adds accounts
 * through addAccountLogin and reads the account_list table back directly, which shows how one
 * uuid, one name or one phone replaces an older row. The second test opens the exit dialog over a
 * game activity and checks the listener count, the login screen and the toolbar service after each
 * button.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.android.ledu.gamesdk.database.LeduAccountDataBase;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.service.LeduToolbarService;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.u8.sdk.LeduSDK;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LeduAccountStoreTest extends LeduTestBase {

    private static void add(String uuid, String name, String phone, String ssid) {
        // Fills only the four fields that rows() reads back: uuid, name, phone and ssid.
        LeduUserInfo u = new LeduUserInfo();
        u.setUuid(uuid);
        u.setPlatformUserName(name);
        u.setBindPhoneNum(phone);
        u.setSsid(ssid);
        platform().addAccountLogin(u);
    }

    /** The stored rows: uuid -> "name/phone/ssid". */
    private static Map<String, String> rows() {
        // Opens its own database handle and closes it after the query, so each call sees what is
        // stored at that moment.
        SQLiteDatabase db = new LeduAccountDataBase(LeduGameSdkApplication.getApplication()).getReadableDatabase();
        Map<String, String> rows = new TreeMap<>();
        try (Cursor c = db.rawQuery("select uuid, platformUserName, mobile, ssid from account_list", null)) {
            while (c.moveToNext()) {
                // Each row is joined as "name/phone/ssid", so an empty phone reads as "k//s" and
                // an empty name reads as "/q/s".
                rows.put(c.getString(0), c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
            }
        }
        db.close();
        return rows;
    }

    @Test
    public void oneRowPerUuidAndPerNameAndPhoneThenDelete() {
        String n = unique("n"), m = unique("m"), k = unique("k"), p = unusedPhone(), q = unusedPhone();
        // Deletes every row left by earlier tests, so hasLogin starts false and the final map
        // holds only this test's rows.
        rows().keySet().forEach(platform()::deleteAccountLogin);
        assertFalse(platform().hasLogin());
        add("a", n, p, "s");
        add("b", n, q, "s");            // same name, other phone: both kept
        add("c", n, p, "s");            // same name and phone: a dropped
        add("d", "", q, "s");           // phone only: b dropped
        add("e", m, "", "s");
        add("f", m, "", "s");           // name only: e dropped
        add("g", k, "", "s");
        add("c", n, p, "s2");           // same uuid: updated in place
        add("f", k, "", "s");           // update by uuid drops g, the other row named k
        // Trace of the adds: a, b, e and g are dropped, c keeps its uuid with ssid s2, d holds
        // only phone q, and f now carries name k.
        assertEquals(Map.of("c", n + "/" + p + "/s2", "d", "/" + q + "/s", "f", k + "//s"), rows());
        assertTrue(platform().hasLogin());
        // Deleting by uuid removes that single row and leaves c and f in place.
        platform().deleteAccountLogin("d");
        assertEquals(Set.of("c", "f"), rows().keySet());
        platform().deleteAccountLogin("c");
        platform().deleteAccountLogin("f");
        assertFalse(platform().hasLogin());
    }

    /** The exit dialog over the game's activity, one of its buttons tapped. */
    private static AlertDialog exit(Activity game, int[] calls, String button) {
        // The listener counts its calls in calls[0]; an array is used so the lambda can change it.
        platform().exitApp(game, () -> calls[0]++);
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The button is found by its resource name through MDResourceUtil.getId and clicked inside
        // the dialog's window.
        dlg.getWindow().findViewById(MDResourceUtil.getId(button)).performClick();
        return dlg;
    }

    @Test
    public void exitStopsToolbarClosesScreensAndCallsListener() {
        initSdk();
        LeduSDK.getInstance().login();
        LeduLoginActivity login = opened(LeduLoginActivity.class);
        // The login screen is open and the toolbar service has been started, so the exit path has
        // both a screen to finish and a service to stop.
        platform().startToolbarService();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = {0};

        // The close button only dismisses the dialog: the listener is not called and the login
        // screen keeps running.
        assertFalse(exit(game, calls, "md_close_btn").isShowing());
        assertEquals(0, calls[0]);
        assertFalse(login.isFinishing());

        // The exit button calls the listener once, finishes the login screen and stops the toolbar
        // service, which is the next stopped service recorded.
        exit(game, calls, "exit_btn");
        assertEquals(1, calls[0]);
        assertTrue(login.isFinishing());
        assertEquals(LeduToolbarService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());

        // With the toolbar turned off in the settings, exit still calls the listener, but no
        // further service stop is recorded.
        platform().getMdGameSdkSettings().setNeedToolbar(false);
        exit(game, calls, "exit_btn");
        assertEquals(2, calls[0]);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }
}
