/*
 * Tests the phone bind and phone change screens for a signed-in user. Each test creates a fresh
 * user on the test server, signs in and opens the screen through the platform entry point. It then
 * fills fields and reads the toast each submit produces, to show that bad input is refused and
 * that the user info ends up holding the new phone.
 */
package com.tormetra.android.ledu.gamesdk;

import static com.tormetra.android.ledu.gamesdk.LeduPasswordTest.*;
import static com.tormetra.android.ledu.gamesdk.LeduUserCenterTest.*;
import static org.junit.Assert.*;

import com.tormetra.android.ledu.gamesdk.ui.*;

import org.junit.Test;

public class LeduPhoneTest extends LeduTestBase {

    @Test
    public void bindPhoneChecksTheCodeAndRefreshesTheUserWithThePhone() {
        String user = unique("bp");
        server.addUser(user, "secret1");
        signedIn(user, "secret1");
        platform().bindPhone();
        LeduBindPhoneActivity bind = opened(LeduBindPhoneActivity.class);
        // Submitting with an empty phone field is refused with the empty-mobile tip before any
        // code has been requested.
        assertEquals(string("mobile_cantempty_tips"), tapForToast(bind, "btn_submit"));
        String phone = unusedPhone();
        type(bind, "et_phonenum", phone);
        // The code is requested through the screen's own get-code button for this phone, so the
        // submits below are checked against a code the server really issued.
        String code = code(bind, "btn_getcode", phone);
        // A code other than the issued one must produce the rejection toast, which shows the
        // server checks the code rather than accepting any input.
        type(bind, "et_code", wrong(code));
        assertEquals("验证码错误或已过期", tapForToast(bind, "btn_submit"));
        type(bind, "et_code", code);
        assertEquals(string("bindphone_success_tips"), tapForToast(bind, "btn_submit"));
        // The user info is refreshed after the success toast, so the test waits on the mobile flag
        // before it reads the number.
        waitFor(() -> platform().getUserInfo().isHasMobile());
        assertEquals(phone, platform().getUserInfo().getBindPhoneNum());
    }

    @Test
    public void changePhoneNeedsABoundPhoneAndBothCodes() {
        String user = unique("chp");
        String oldPhone = unusedPhone();
        String uuid = server.addUser(user, "secret1", oldPhone);
        signedIn(user, "secret1");
        platform().changePhone();
        LeduChangePhoneActivity change = opened(LeduChangePhoneActivity.class);
        // The old phone is shown masked as its first three digits, four stars, then everything
        // from index 7 on; for example 13812345678 shows as 138****5678.
        assertEquals(oldPhone.substring(0, 3) + "****" + oldPhone.substring(7), text(change, "tv_old_phone"));
        String newPhone = unusedPhone();
        type(change, "et_new_phone", newPhone);
        type(change, "et_old_code", code(change, "btn_get_old_code", oldPhone));
        String newCode = code(change, "btn_get_new_code", newPhone);
        type(change, "et_new_code", wrong(newCode));
        assertEquals("验证码错误或已过期", tapForToast(change, "btn_submit"));
        type(change, "et_new_code", newCode);
        assertEquals(string("changephone_success_tips"), tapForToast(change, "btn_submit"));
        waitFor(() -> newPhone.equals(platform().getUserInfo().getBindPhoneNum()));
        // The new phone now maps to the original uuid, so the change moved the existing account
        // rather than creating another.
        assertEquals(uuid, server.uuidOf(newPhone));

        // Clearing the bound number locally shows that changePhone opens nothing when no phone is
        // bound.
        platform().getUserInfo().setBindPhoneNum("");
        platform().changePhone();
        nothingOpened();
    }
}
