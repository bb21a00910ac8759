/*
 * Tests the switch-account screen after two accounts have signed in on the device.
 * twoAccountsThenSwitch signs in the first account, then the second through accountLogin, and
 * clears U8's reported calls. It then wraps the platform's switch listener so that every switch
 * code is recorded before being passed on, and only after that does switchLogin open the screen.
 * row finds a listed account by its shown name, and listed reads the names the screen holds.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tormetra.android.ledu.gamesdk.util.MDResourceUtil.getId;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.api.OnSwitchAccountListener;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduSwitchAccountActivity;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class LeduSwitchAccountTest extends LeduTestBase {

    /**
     * Codes the wrapped switch listener received during this test, in order.
     */
    private final List<Integer> switchCodes = new ArrayList<>();

    /** Signs in first, then second; records switch codes; opens the switch screen. */
    private LeduSwitchAccountActivity twoAccountsThenSwitch(String first, String second) {
        server.addUser(first, "secret1");
        server.addUser(second, "secret2");
        signIn(first, "secret1");
        waitFor(() -> U8SDK.getInstance().getReportedCalls().size() == 1);
        platform().accountLogin();
        LeduLoginActivity login = opened(LeduLoginActivity.class);
        type(login, "et_account", second);
        type(login, "et_account_passwd", "secret2");
        tap(login, "btn_account_login_submit");
        // The second sign-in adds two reports to the first one, so the test waits for three before
        // clearing them.
        waitFor(() -> U8SDK.getInstance().getReportedCalls().size() == 3);
        U8SDK.getInstance().clearReportedCalls();

        OnSwitchAccountListener sdk = platform().getSwitchAccountListener();
        // The wrapper still forwards to the SDK's own listener, so a switch still reaches U8 while
        // its code is recorded.
        platform().setSwitchAccountListener((code, user) -> {
            switchCodes.add(code);
            sdk.switchAccountCallBack(code, user);
        });
        LeduSDK.getInstance().switchLogin();
        return opened(LeduSwitchAccountActivity.class);
    }

    /** The listed row of this name. */
    private static View row(LeduSwitchAccountActivity sw, String name) {
        // Opens the drop-down before reading rows from the list's adapter.
        tap(sw, "btn_select_account");
        ListView list = view(sw, "listView");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter without a recycled view, and the account name is
            // read from its account_name text.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(getId("account_name"))).getText().toString())) {
                return row;
            }
        }
        // Failing with the name makes a missing account visible in the test report.
        throw new AssertionError(name);
    }

    private static List<String> listed(LeduSwitchAccountActivity sw) {
        return sw.accountInfoList.stream().map(u -> u.getPlatformUserName()).toList();
    }

    @Test
    public void pickingAnotherAccountSignsItIn() throws Exception {
        String first = unique("first"), second = unique("second");
        LeduSwitchAccountActivity sw = twoAccountsThenSwitch(first, second);
        assertTrue(listed(sw).containsAll(List.of(first, second)));

        // Picking a row fills the account field, and the login button then performs the switch.
        row(sw, first).performClick();
        assertEquals(first, ((TextView) view(sw, "et_account")).getText().toString());
        tap(sw, "btn_login_account");
        waitFor(() -> U8SDK.getInstance().getReportedCalls().size() == 2);

        List<String> calls = U8SDK.getInstance().getReportedCalls();
        // A switch logs the current user out before it reports the new login.
        assertEquals("onLogout", calls.get(0));
        JSONObject json = new JSONObject(calls.get(1).substring("onLoginResult ".length()));
        assertEquals(server.uuidOf(first), json.getString("ledu_uuid"));
        assertEquals(first, json.getString("ledu_platformUserName"));
        // The listener saw exactly one code, 1, for this switch.
        assertEquals(List.of(1), switchCodes);
    }

    @Test
    public void refusedPickDeleteAndBackOrCloseSwitchNobody() {
        String first = unique("first"), second = unique("second");
        LeduSwitchAccountActivity sw = twoAccountsThenSwitch(first, second);
        // Dropping the first account's sessions on the server makes its stored login fail.
        server.dropSessions(server.uuidOf(first));
        int before = server.requestCount("/android/user/login");
        row(sw, first).performClick();
        tap(sw, "btn_login_account");
        waitFor(() -> server.requestCount("/android/user/login") > before);
        waitFor(() -> toast().equals("登录已失效，请重新登录"));
        // The refused switch leaves the second account signed in.
        assertEquals(second, platform().getUserInfo().getPlatformUserName());

        row(sw, first).findViewById(getId("account_delete")).performClick();
        // Deleting a row removes that account from the screen's list.
        assertFalse(listed(sw).contains(first));
        tap(sw, "md_close_btn");
        assertTrue(sw.isFinishing());

        LeduSDK.getInstance().switchLogin();
        sw = opened(LeduSwitchAccountActivity.class);
        // The deletion persists: reopening the screen lists only the second account.
        assertEquals(List.of(second), listed(sw));
        tap(sw, "md_back_btn");
        assertTrue(sw.isFinishing());
        // The refused pick recorded no code; closing and backing out each recorded 3, and nothing
        // was reported to U8.
        assertEquals(List.of(3, 3), switchCodes);
        assertTrue(U8SDK.getInstance().getReportedCalls().isEmpty());
    }
}
