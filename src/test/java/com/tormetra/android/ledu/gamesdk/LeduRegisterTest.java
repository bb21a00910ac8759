/*
 * Tests registration by phone and by user name from the login screen, and the register screen a
 * tourist reaches to bind an account. registerScreen opens it through login's register button.
 * bindScreen plays as a tourist and clears the reported calls so that only the bind's own
 * callbacks count, then calls setBind. Steps that depend on a server reply wait for a toast or for
 * a started activity before the next screen is checked.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.tormetra.android.ledu.gamesdk.ui.LeduAccountBind;
import com.tormetra.android.ledu.gamesdk.ui.LeduBindPhoneActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduChangeRealInfoActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduRegisterActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduSetPhonePasswdActivity;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LeduRegisterTest extends LeduTestBase {

    /** The register screen as the login screen's register button opens it. */
    private static LeduRegisterActivity registerScreen() {
        initSdk();
        LeduSDK.getInstance().login();
        tap(opened(LeduLoginActivity.class), "btn_username_register");
        return opened(LeduRegisterActivity.class);
    }

    /** The register screen that a tourist's bind (setBind) opens. */
    private static LeduRegisterActivity bindScreen() {
        LeduTryPlayTest.playAsTourist();
        U8SDK.getInstance().clearReportedCalls();
        platform().setBind();
        return opened(LeduRegisterActivity.class);
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    private static void waitForScreen() {
        // peekNextStartedActivity looks without removing the intent, so the opened call that
        // follows still sees the same screen.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static void registerName(LeduRegisterActivity register, String name, String password) {
        // Switches the screen to user-name mode first, since the same activity also holds the
        // phone form.
        tap(register, "btn_username_reg");
        type(register, "et_username", name);
        type(register, "et_passwd", password);
        tap(register, "btn_submit");
    }

    @Test
    public void phoneRegistrationSetsThePasswordThenAsksForTheRealName() {
        LeduRegisterActivity register = registerScreen();
        String phone = unusedPhone();
        type(register, "et_phone", phone);
        tap(register, "btn_getpasswd");
        waitForToast(string("sendcode_success"));
        // The issued code is read from the test server, not from the screen.
        String code = server.lastCode(phone);

        // Picks a code that is sure to be wrong: 111111 if the server issued 000000, otherwise
        // 000000.
        type(register, "et_phone_passwd", code.equals("000000") ? "111111" : "000000");
        tap(register, "btn_reg_submit");
        waitForToast("验证码错误或已过期");
        // A rejected code starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        type(register, "et_phone_passwd", code);
        tap(register, "btn_reg_submit");
        waitForScreen();
        LeduSetPhonePasswdActivity password = opened(LeduSetPhonePasswdActivity.class);
        type(password, "et_new_passwd", "phonepw1");
        tap(password, "btn_submit");
        // The login report to U8 comes before the real-name screen, so the test waits for each in
        // turn.
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        waitForScreen();

        LeduChangeRealInfoActivity realName = opened(LeduChangeRealInfoActivity.class);
        // The real-name screen is started with a non-empty token extra.
        assertFalse(realName.getIntent().getStringExtra("token").isEmpty());
        String uuid = server.uuidOf(phone);
        // The password chosen on the second screen is the one the server stores for the phone's
        // account.
        assertEquals("phonepw1", server.passwordOf(uuid));
        assertEquals(uuid, platform().getUserInfo().getUuid());
        assertEquals(phone, platform().getUserInfo().getBindPhoneNum());
    }

    @Test
    public void userNameRegistrationSignsInThenAsksForAPhone() {
        LeduRegisterActivity register = registerScreen();
        String name = unique("reg");
        int before = server.requestCount("/android/username/reg");

        ((CheckBox) view(register, "cb_agreement")).setChecked(false);
        // With the agreement box unticked, submitting stops at the agreement tip.
        registerName(register, name, "regpw1");
        assertEquals(string("agreement_tips"), toast());
        ((CheckBox) view(register, "cb_agreement")).setChecked(true);
        // A name starting with 9 is refused with the user-name tip.
        registerName(register, "9" + name, "regpw1");
        assertEquals(string("username_tips"), toast());
        tap(register, "btn_phone_reg");
        ((CheckBox) view(register, "cb_phone_agreement")).setChecked(false);
        type(register, "et_phone", unusedPhone());
        type(register, "et_phone_passwd", "123456");
        tap(register, "btn_reg_submit");
        assertEquals(string("agreement_tips"), toast());
        // None of the refusals above reached the user-name register endpoint.
        assertEquals(before, server.requestCount("/android/username/reg"));

        registerName(register, name, "regpw1");
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        waitForScreen();
        // A freshly registered name is signed in and then sent on to bind a phone.
        opened(LeduBindPhoneActivity.class);
        String uuid = server.uuidOf(name);
        assertEquals("regpw1", server.passwordOf(uuid));
        assertEquals(uuid, platform().getUserInfo().getUuid());
        assertTrue(platform().getUserInfo().isLogin());
    }

    @Test
    public void touristBindKeepsTheTouristsUuid() throws Exception {
        LeduRegisterActivity register = bindScreen();
        String tourist = platform().getUserInfo().getUuid();
        String name = unique("bound");
        registerName(register, name, "bindpw1");
        // Matches any report that starts with onLoginResult instead of counting reports, so the
        // wait does not depend on what else the bind reports.
        waitFor(() -> U8SDK.getInstance().getReportedCalls().stream().anyMatch(c -> c.startsWith("onLoginResult")));

        // The new name maps to the tourist's uuid, so the bind turns the tourist account into a
        // named one in place.
        assertEquals(tourist, server.uuidOf(name));
        assertEquals("username", server.profile(tourist).getString("showNameType"));
        assertEquals(tourist, platform().getUserInfo().getUuid());
        assertFalse(platform().getUserInfo().isTourist());
    }

    @Test
    public void hasAccountLinkBindsAnExistingAccount() {
        String user = unique("owner");
        String uuid = server.addUser(user, "ownpw1");
        LeduRegisterActivity register = bindScreen();
        // The has-account link binds an existing account instead of creating a new one.
        tap(register, "tv_has_account");
        LeduAccountBind bind = opened(LeduAccountBind.class);

        type(bind, "et_username", user);
        tap(bind, "btn_submit");
        // A name without a password is refused on the device.
        assertEquals(string("password_cantempty_tips"), toast());
        type(bind, "et_passwd", "ownpw1");
        tap(bind, "btn_submit");
        waitForToast(string("account_bind_success_tips"));
        waitFor(() -> U8SDK.getInstance().getReportedCalls().stream().anyMatch(c -> c.startsWith("onLoginResult")));

        // After the bind, the signed-in uuid is the existing account's, not the tourist's.
        assertEquals(uuid, platform().getUserInfo().getUuid());
        assertEquals(user, platform().getUserInfo().getPlatformUserName());
        assertFalse(platform().getUserInfo().isTourist());
    }
}
