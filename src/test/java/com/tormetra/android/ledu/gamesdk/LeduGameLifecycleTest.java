/*
 * Robolectric tests of what the game reports during play. submitExtraData sends only a created
 * role to the server, and it refuses an empty role name. The lifecycle calls onResume, onPause and
 * onDestroy send an app status record only while the toolbar service runs, and destroy also
 * removes the floating button.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import com.tormetra.android.ledu.gamesdk.service.LeduToolbarService;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class LeduGameLifecycleTest extends LeduTestBase {

    private static String signedIn() {
        String user = unique("gamer");
        String uuid = server.addUser(user, "secret1");
        signIn(user, "secret1");
        waitFor(() -> !U8SDK.getInstance().getReportedCalls().isEmpty());
        return uuid;
    }

    private static void submit(int type, String roleName) {
        // The role level is always "1"; only the data type and the role name vary between calls.
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setRoleName(roleName);
        data.setRoleLevel("1");
        LeduSDK.getInstance().submitExtraData(data);
    }

    @Test
    public void createdRoleReachesTheServerOthersSendNothing() {
        signedIn();
        int before = server.requestCount("/android/user/createRole");
        // Type 2 with an empty name is refused with a toast before any request is sent.
        submit(2, "");
        assertEquals("角色名不可为空", toast());
        submit(1, "enter");
        // Types 1 and 3 send nothing, so the single type-2 submit below is the only reason the
        // createRole count rises by one.
        submit(3, "levelup");
        String role = unique("role");
        submit(2, role);
        waitFor(() -> server.requestCount("/android/user/createRole") > before);
        waitFor(() -> server.roles().contains(role)); // accepted: the session was valid
        assertEquals(before + 1, server.requestCount("/android/user/createRole"));
    }

    private static List<String> statuses(String uuid) {
        // Keeps this user's status values in the order the server received them.
        return server.appStatus().stream().filter(s -> uuid.equals(s.get("uuid")))
                .map(s -> s.get("status")).collect(Collectors.toList());
    }

    /** The toolbar's floating button among the windows. */
    private static long floating(ShadowWindowManagerImpl windows) {
        // The floating button is the only ImageView counted among the window manager's views.
        return windows.getViews().stream().filter(v -> v instanceof ImageView).count();
    }

    @Test
    public void resumePauseDestroySendStatusWhileTheToolbarRuns() {
        String uuid = signedIn();
        // the login started the toolbar (LEDU_NEED_TOOLBAR=true); without it running nothing is sent
        int before = server.requestCount("/user/user/record");
        // This onResume comes before the service is created and sends nothing; the status list
        // reaches size 1 only after the second onResume.
        U8SDK.getInstance().onResume();
        // The service is built from the intent the login started, and create() adds its floating
        // button to the window manager.
        LeduToolbarService toolbar = Robolectric.buildService(LeduToolbarService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();
        assertNotNull(LeduToolbarService.toolbarHandler);
        ShadowWindowManagerImpl windows = Shadow.extract(toolbar.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, floating(windows));

        U8SDK.getInstance().onResume();
        // Waiting for each status before the next call fixes their order: resume sends "2", pause
        // sends "1" and destroy sends "3".
        waitFor(() -> statuses(uuid).size() == 1);
        U8SDK.getInstance().onPause();
        waitFor(() -> statuses(uuid).size() == 2);
        U8SDK.getInstance().onDestroy();
        waitFor(() -> statuses(uuid).size() == 3);
        assertEquals(List.of("2", "1", "3"), statuses(uuid));
        assertEquals(before + 3, server.requestCount("/user/user/record"));
        // onDestroy also takes the floating button off the screen.
        assertEquals(0, floating(windows));
    }
}
