/*
 * Tests the user centre: which buttons it shows for each kind of account, what each button opens,
 * the floating toolbar that leads to it, and the welcome toast. Accounts are either created on the
 * local server and signed in through the login form, or made by calling the SDK's API methods
 * directly and handing the session to auto-login. signOut separates account kinds within one test,
 * while resetStatics separates tests.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDAsyncHttpResponseHandler;
import com.tormetra.android.ledu.gamesdk.http.api.*;
import com.tormetra.android.ledu.gamesdk.service.LeduToolbarService;
import com.tormetra.android.ledu.gamesdk.ui.*;
import com.tormetra.android.ledu.gamesdk.util.*;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LeduUserCenterTest extends LeduTestBase {

    /** Sends a request as any client would; returns the answer's data. */
    static JSONObject call(MDApiMethod m) throws Exception {
        // The one-element array lets the callback hand the answer back to the waiting test. Only
        // onSuccess is handled, so a failed request ends in waitFor's time-out. The result is the
        // answer's data object, or null if it has none.
        String[] answer = new String[1];
        m.post(new MDAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                answer[0] = content;
            }
        });
        waitFor(() -> answer[0] != null);
        return new JSONObject(answer[0]).optJSONObject("data");
    }

    static void waitForU8() {
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
    }

    static void signedIn(String user, String password) {
        signIn(user, password);
        waitForU8();
    }

    /** A session made outside the SDK, taken up by LeduSDK.login (auto-login). */
    static void autoLogin(JSONObject session) {
        initSdk();
        // Storing uuid and ssid in the SDK's shared preferences makes login go to the auto-login
        // screen instead of the login form.
        MDSharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(), "uuid", session.optString("uuid"));
        MDSharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(), "ssid", session.optString("ssid"));
        LeduSDK.getInstance().login();
        opened(LeduAutoLoginActivity.class);
        waitForU8();
    }

    /** A phone account signed in by SMS code only: no login name, no password. */
    static String phoneAccount() throws Exception {
        MDMobileSendMethod send = new MDMobileSendMethod();
        send.mobile = unusedPhone();
        // Sends the SMS code request; the server keeps the code, and lastCode reads it back for
        // the login.
        call(send);
        MDMobileLoginMethod login = new MDMobileLoginMethod();
        login.mobile = send.mobile;
        login.code = server.lastCode(send.mobile);
        // The login answer's data holds the uuid and ssid that autoLogin stores.
        autoLogin(call(login));
        return send.mobile;
    }

    static void signOut() {
        // Only uuid is removed (ssid stays), and the user info is replaced. The next login
        // therefore cannot auto-login into the old account, and U8's emptied call list again means
        // "not signed in".
        MDActivityManager.getAppManager().finishAllActivity();
        MDSharedPreferencesUtil.removeParam(RuntimeEnvironment.getApplication(), "uuid");
        platform().setUserInfo(new LeduUserInfo());
        U8SDK.getInstance().clearReportedCalls();
    }

    static void nothingOpened() {
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static LeduUserCenterActivity userCentre() {
        platform().openUserCenter();
        return opened(LeduUserCenterActivity.class);
    }

    static String shown(Activity a) {
        String s = "";
        // Checks eight buttons in a fixed order and joins the visible ones with spaces. A whole
        // button set thus compares as one string, e.g. "change_passwd bind_phone real_info
        // switch_account".
        for (String b : "register_account passwd change_passwd bind_phone change_phone real_info show_real_info switch_account".split(" ")) {
            if (view(a, "btn_" + b).getVisibility() == View.VISIBLE) s += b + " ";
        }
        return s.trim();
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Taps; returns the screen started (and the tips action). */
    static String reach(Activity a, String id) {
        tap(a, id);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String cls = next.getComponent().getClassName();
        // Returns the simple class name plus the action extra when present. For example,
        // ...ui.LeduTipsDialog with action 29 gives "LeduTipsDialog29"; without the extra, just
        // the class name.
        return cls.substring(cls.lastIndexOf('.') + 1) + (next.hasExtra("action") ? next.getIntExtra("action", 0) : "");
    }

    @Test
    public void userCentreOpensWhenSignedInWithCoinsAndEachButtonReachesItsScreen() {
        initSdk();
        // Before any sign-in, the user centre does not open.
        platform().openUserCenter();
        nothingOpened();

        String user = unique("uc");
        String phone = unusedPhone();
        // The value addUser returns names the account whose balance is set to 88 coins.
        server.setBalance(server.addUser(user, "secret1", phone), 88);
        signedIn(user, "secret1");
        LeduUserCenterActivity uc = userCentre();
        assertEquals("88", text(uc, "dou_tv"));
        // The bound phone is shown as its first three digits, five stars and its last three, so
        // 13912345678 becomes 139*****678.
        assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), text(uc, "bindphone_tv"));
        assertEquals("change_passwd change_phone real_info switch_account", shown(uc));
        // Each reach taps a button and takes the one screen it started. The user centre itself
        // stays, so all four buttons are tapped on it.
        assertEquals("LeduNewFindPasswdActivity", reach(uc, "btn_change_passwd"));
        assertEquals("LeduChangePhoneActivity", reach(uc, "btn_change_phone"));
        assertEquals("LeduChangeRealInfoCheckActivity", reach(uc, "btn_real_info"));
        assertEquals("LeduSwitchAccountActivity", reach(uc, "btn_switch_account"));
    }

    @Test
    public void buttonSetFollowsTheKindOfUser() throws Exception {
        // A tourist made directly through the play API method. Its name carries the try-play
        // resource prefix, and only register and switch are offered.
        autoLogin(call(new MDUserPlayMethod()));
        LeduUserCenterActivity uc = userCentre();
        assertEquals(string("user_center_try_play_acount_name") + platform().getUserInfo().getUserName(), text(uc, "user_tv"));
        assertEquals("register_account switch_account", shown(uc));
        assertEquals("LeduRegisterActivity", reach(uc, "btn_register_account"));
        signOut();

        // A phone account has no password yet, so it gets the set-password intro and the passwd
        // button in place of change_passwd.
        String phone = phoneAccount();
        uc = userCentre();
        assertEquals(phone, text(uc, "user_tv"));
        assertEquals(View.VISIBLE, view(uc, "set_passwd_intro").getVisibility());
        assertEquals("passwd real_info switch_account", shown(uc));
        assertEquals("LeduNewFindPasswdActivity", reach(uc, "btn_passwd"));
        signOut();

        String user = unique("uc");
        server.addUser(user, "secret1");
        signedIn(user, "secret1");
        uc = userCentre();
        assertEquals("change_passwd bind_phone real_info switch_account", shown(uc));
        // Without a bound phone, change_passwd opens tips action 29 instead of the find-password
        // screen, and bind_phone replaces change_phone.
        assertEquals("LeduTipsDialog29", reach(uc, "btn_change_passwd"));
        assertEquals("LeduBindPhoneActivity", reach(uc, "btn_bind_phone"));
    }

    @Test
    public void toolbarStartsAfterLoginHidesShowsAndOpensTheUserCentre() throws Exception {
        String user = unique("tb");
        server.addUser(user, "secret1");
        signedIn(user, "secret1");
        // Login starts the toolbar service. The test builds that service itself from the started
        // intent and reads its private toolbarView by reflection.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LeduToolbarService.class.getName(), service.getComponent().getClassName());
        Field f = LeduToolbarService.class.getDeclaredField("toolbarView");
        f.setAccessible(true);
        View button = (View) f.get(Robolectric.buildService(LeduToolbarService.class, service).create().get());
        // The button counts as shown while attached to a window. Hiding and showing detach and
        // reattach it, which the test observes after the looper runs.
        waitFor(button::isAttachedToWindow);
        platform().hideToolbar();
        waitFor(() -> !button.isAttachedToWindow());
        platform().showToolbar();
        waitFor(button::isAttachedToWindow);
        button.performClick();
        opened(LeduUserCenterActivity.class);
    }

    @Test
    public void welcomeToastNamesTheUserOnlyWithAName() {
        // Without a show name, showWelcome makes no toast. With one, it shows a custom-view toast
        // whose text puts the name between two resource strings.
        platform().showWelcome();
        assertNull(ShadowToast.getLatestToast());
        platform().getUserInfo().setShowName("Ann");
        platform().showWelcome();
        TextView tv = ShadowToast.getLatestToast().getView().findViewById(MDResourceUtil.getId("md_tips_tv"));
        assertEquals(string("welcome_dear") + "Ann" + string("welcome"), tv.getText().toString());
    }
}
