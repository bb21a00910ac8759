/*
 * Tests the real-name flows: the tips dialog that realInfo opens, the detour through phone binding
 * when no phone is bound, and the change flow. The change flow checks a phone code, accepts a name
 * and ID number, and showRealInfo then displays them masked.
 */
package com.tormetra.android.ledu.gamesdk;

import static com.tormetra.android.ledu.gamesdk.LeduPasswordTest.*;
import static com.tormetra.android.ledu.gamesdk.LeduUserCenterTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.tormetra.android.ledu.gamesdk.ui.*;

import org.junit.Test;

public class LeduRealInfoTest extends LeduTestBase {

    @Test
    public void realInfoPromptsOnlyWithoutRealNameInfo() {
        String user = unique("ri");
        server.addUser(user, "secret1", unusedPhone());
        signedIn(user, "secret1");
        // With a phone bound but no real-name info, the dialog shows its real-info section, and
        // confirming leads to the code check screen.
        platform().realInfo();
        LeduTipsDialog tips = opened(LeduTipsDialog.class);
        assertEquals(View.VISIBLE, view(tips, "md_realinfo_tip_layout").getVisibility());
        tap(tips, "md_tv_confirm_realinfo");
        opened(LeduChangeRealInfoCheckActivity.class);

        // Setting the flag locally is enough to make realInfo open nothing, so the decision rests
        // on the in-memory user.
        platform().getUserInfo().setHasRealInfo(true);
        platform().realInfo();
        nothingOpened();
    }

    @Test
    public void withoutABoundPhoneRealInfoBindsAPhoneFirst() {
        String user = unique("ri");
        server.addUser(user, "secret1");
        signedIn(user, "secret1");
        platform().realInfo();
        tap(opened(LeduTipsDialog.class), "md_tv_confirm_realinfo");
        // With no phone bound, both the dialog and the user centre's real-info button lead to the
        // bind-phone screen.
        opened(LeduBindPhoneActivity.class);
        assertEquals("LeduBindPhoneActivity", reach(userCentre(), "btn_real_info"));
    }

    @Test
    public void changeRealInfoByCodeAndTokenThenShowRealInfoMasksIt() {
        String user = unique("ri");
        String phone = unusedPhone();
        server.addUser(user, "secret1", phone);
        signedIn(user, "secret1");
        platform().changeRealInfo();
        LeduChangeRealInfoCheckActivity check = opened(LeduChangeRealInfoCheckActivity.class);
        String code = code(check, "btn_getcode", phone);
        type(check, "et_code", wrong(code));
        assertEquals("验证码错误或已过期", tapForToast(check, "btn_next"));
        type(check, "et_code", code);
        tap(check, "btn_next");
        // The next screen starts only after the server accepts the code, so it is awaited rather
        // than expected at once.
        LeduChangeRealInfoActivity change = awaited(LeduChangeRealInfoActivity.class);
        type(change, "et_real_name", "张三丰");
        type(change, "et_id_card", "1101");
        // A four-character ID is refused by format before the full eighteen-character number is
        // accepted.
        assertEquals("身份证号格式不正确", tapForToast(change, "btn_submit"));
        type(change, "et_id_card", "110101199003077777");
        assertEquals(string("realinfo_change_success"), tapForToast(change, "btn_submit"));
        waitFor(() -> platform().getUserInfo().isHasRealInfo());
        assertEquals("张三丰", platform().getUserInfo().getRealName());

        platform().showRealInfo();
        LeduShowRealInfoActivity show = opened(LeduShowRealInfoActivity.class);
        // Masking keeps the name's first character and stars the rest. The ID keeps its first
        // three and last four characters with eleven stars between.
        assertEquals("张**", text(show, "tv_real_name"));
        assertEquals("110***********7777", text(show, "tv_id_card"));
    }
}
