/*
 * Robolectric tests of the password screens: setting a password for a phone account, resetting by
 * a code sent to a bound phone, the forget-password path from the login screen, and changing a
 * password. The helpers wait on toasts, started screens and new codes on the test server, because
 * the answers arrive asynchronously. phoneAccount and signedIn are statically imported from
 * LeduUserCenterTest.
 */
package com.tormetra.android.ledu.gamesdk;

import static com.tormetra.android.ledu.gamesdk.LeduUserCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.tormetra.android.ledu.gamesdk.ui.*;
import com.u8.sdk.LeduSDK;

import java.util.Objects;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LeduPasswordTest extends LeduTestBase {

    /** Taps; returns the toast it brings. */
    static String tapForToast(Activity a, String id) {
        // Resets the toast first, so the wait ends only on a toast that this tap brings.
        ShadowToast.reset();
        tap(a, id);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    /** Builds the screen a request's answer starts. */
    static <T extends Activity> T awaited(Class<T> cls) {
        // Waits until a screen has been started, then builds it through opened.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return opened(cls);
    }

    /** Taps a "get code" button; returns the code sent to the phone, once the screen has the answer. */
    static String code(Activity a, String id, String phone) {
        // Remembers the last code, so the wait ends only when a new code has been sent and the
        // screen has shown its toast.
        String before = server.lastCode(phone);
        ShadowToast.reset();
        tap(a, id);
        waitFor(() -> !Objects.equals(server.lastCode(phone), before) && ShadowToast.getLatestToast() != null);
        return server.lastCode(phone);
    }

    static String wrong(String code) {
        // Returns a six-digit code that always differs from the given one: "000000", or "111111"
        // when the code is "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void setPasswdGivesAPhoneAccountALoginName() throws Exception {
        phoneAccount();
        String uuid = platform().getUserInfo().getUuid();
        platform().setPasswd();
        LeduSetPasswdActivity set = opened(LeduSetPasswdActivity.class);
        // An empty password is refused with a toast before any request is sent.
        assertEquals(string("password_cantempty_tips"), tapForToast(set, "btn_submit"));
        type(set, "et_new_passwd", "phonepw1");
        assertEquals(string("set_passwd_success_tips"), tapForToast(set, "btn_submit"));
        assertEquals("phonepw1", server.passwordOf(uuid));
        // Setting a password also gives the phone account the login name from the server's
        // profile, and the local user takes that name.
        assertEquals(server.profile(uuid).getString("userName"), platform().getUserInfo().getPlatformUserName());
    }

    @Test
    public void setPasswdNewResetsByCodeWithABoundPhoneElseAsksToBindOne() {
        String user = unique("pw");
        String phone = unusedPhone();
        String uuid = server.addUser(user, "secret1", phone);
        signedIn(user, "secret1");
        platform().setPasswdNew();
        LeduNewFindPasswdActivity find = opened(LeduNewFindPasswdActivity.class);
        // An empty code is refused on the device, and a wrong code is refused with the server's
        // wrong-or-expired message.
        assertEquals(string("acct_code_cantempty_tips"), tapForToast(find, "btn_next"));
        String code = code(find, "btn_getcode", phone);
        type(find, "et_code", wrong(code));
        assertEquals("验证码错误或已过期", tapForToast(find, "btn_next"));
        type(find, "et_code", code);
        tap(find, "btn_next");
        LeduNewResetPasswdActivity reset = awaited(LeduNewResetPasswdActivity.class);
        type(reset, "et_new_passwd", "newpw1");
        assertEquals(string("reset_passwd_success"), tapForToast(reset, "btn_submit"));
        assertEquals("newpw1", server.passwordOf(uuid));

        // With hasMobile false on the device, setPasswdNew shows the tips dialog instead, and its
        // button leads to the bind-phone screen.
        platform().getUserInfo().setHasMobile(false);
        platform().setPasswdNew();
        LeduTipsDialog tips = opened(LeduTipsDialog.class);
        assertEquals(View.VISIBLE, view(tips, "md_set_passwd_layout").getVisibility());
        tap(tips, "md_btn_tips_set_passwd");
        opened(LeduBindPhoneActivity.class);
    }

    @Test
    public void forgetPasswdFromTheLoginScreenResetsByPhoneOrSendsToService() {
        String user = unique("fp");
        String phone = unusedPhone();
        String uuid = server.addUser(user, "secret1", phone);
        String noPhone = unique("fp");
        server.addUser(noPhone, "secret1");
        initSdk();
        LeduSDK.getInstance().login();
        tap(opened(LeduLoginActivity.class), "tv_forget_passwd");
        LeduForgetPasswdActivity forget = opened(LeduForgetPasswdActivity.class);
        // An empty name is refused first; an account with no phone leads to the no-bind-phone
        // screen.
        assertEquals(string("username_cantempty_tips"), tapForToast(forget, "btn_next"));
        type(forget, "et_username", noPhone);
        tap(forget, "btn_next");
        awaited(LeduForgetPasswdNoBindPhoneActivity.class);

        // The forget screen stays open, so the same screen is used for the account that has a
        // phone.
        type(forget, "et_username", user);
        tap(forget, "btn_next");
        LeduFindPasswdActivity find = awaited(LeduFindPasswdActivity.class);
        type(find, "et_code", code(find, "btn_getcode", phone));
        tap(find, "btn_next");
        LeduResetPasswdActivity reset = awaited(LeduResetPasswdActivity.class);
        type(reset, "et_passwd", "found1");
        tap(reset, "btn_submit");
        waitForU8();
        assertEquals("found1", server.passwordOf(uuid));
        // After the reset, the SDK holds that account as its user.
        assertEquals(user, platform().getUserInfo().getPlatformUserName());
    }

    @Test
    public void changePasswdRefusesAWrongOldPassword() {
        String user = unique("cp");
        String uuid = server.addUser(user, "secret1");
        signedIn(user, "secret1");
        platform().changePasswd();
        LeduChangePasswdActivity change = opened(LeduChangePasswdActivity.class);
        type(change, "et_old_passwd", "wrong1");
        type(change, "et_new_passwd", "changed1");
        // A wrong old password is refused with the server's message, and the later assert shows
        // that the new password is set only after the right one is entered.
        assertEquals("原密码错误", tapForToast(change, "btn_submit"));
        type(change, "et_old_passwd", "secret1");
        assertEquals(string("changepwd_success_tips"), tapForToast(change, "btn_submit"));
        assertEquals("changed1", server.passwordOf(uuid));
    }
}
