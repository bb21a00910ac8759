/*
 * Shared base for the SDK's Robolectric tests. Its static initializer starts one local
 * PlatformServer and points the SDK's server and WeChat URL properties at it before any test runs.
 * Tests drive the SDK through a few helpers: waitFor pumps the main looper while the SDK's HTTP
 * executor works, opened takes and builds the activity the SDK started, and type and tap fill and
 * press views by resource name. After each test, resetStatics waits for in-flight requests to
 * settle. It then finishes all activities and clears the SDK singletons and U8's recorded calls,
 * so no test sees the previous one's state.
 */
package com.tormetra.android.ledu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.http.MDAsyncHttpClient;
import com.tormetra.android.ledu.gamesdk.service.LeduToolbarService;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.util.MDActivityManager;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.platformserver.PlatformServer;
import com.u8.sdk.LeduSDK;
import com.u8.sdk.U8SDK;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the SDK as the U8 framework loads it: the manifest's LeduProxyApplication with the params
 * of developer_config.properties, and the platform server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LeduTestBase {

    protected static final PlatformServer server;

    static {
        server = new PlatformServer("1001", "gamekey1001", "gamesecret1001");
        try {
            // A failure to start is rethrown unchecked, so loading the class fails and its tests
            // error instead of running with no server.
            server.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Both base URLs are set before any SDK call, so platform requests and WeChat API requests
        // reach this one server. A test may swap ledu.weixin.url for its own duration, as the
        // WeChat error test does.
        System.setProperty("ledu.server.url", server.getBaseUrl());
        System.setProperty("ledu.weixin.url", server.getBaseUrl());
    }

    /**
     * Counter that makes two values generated in the same clock tick still differ. It is static
     * and never reset, so it keeps growing across tests.
     */
    private static int names;

    /** A name no earlier test used, so the stand-in's accounts don't meet. */
    protected static String unique(String prefix) {
        // The result is the prefix, then the last eight digits of nanoTime, then the counter,
        // appended as text rather than added. For example, nanoTime 123456789012 with counter 0
        // and prefix "uc" gives "uc567890120".
        return prefix + System.nanoTime() % 100000000 + (names++);
    }

    protected static String unusedPhone() {
        // The result always has eleven digits: "139" followed by eight zero-padded digits. Unlike
        // unique, the counter is added to the microsecond clock before the modulo 10^8. A sum of
        // 42 gives "13900000042".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + names++) % 100000000);
    }

    @After
    public void resetStatics() throws Exception {
        // Requests still on their way answer in this test, not in the next one.
        Field f = MDAsyncHttpClient.class.getDeclaredField("executor");
        // The executor is a private static field of MDAsyncHttpClient, read by reflection. Its
        // active-thread count shows whether a request is still being sent or answered.
        f.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
        // calm counts consecutive quiet checks, meaning no active request and an idle main looper.
        // When quiet, the lambda increments calm and asks whether it has reached 10. Otherwise it
        // resets calm to 0 and yields false. The wait therefore needs ten quiet checks in a row,
        // which is at least nine 20 ms sleeps. It still fails at waitFor's 10 s limit.
        int[] calm = {0};
        waitFor(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
                ? ++calm[0] >= 10 : (calm[0] = 0) > 0);
        // Screens are finished only after the settle, so late callbacks have already run. The
        // singletons are nulled afterwards, so the next test does not reuse this test's instances.
        MDActivityManager.getAppManager().finishAllActivity();
        setStatic(LeduCommplatform.class, "instance", null);
        setStatic(LeduSDK.class, "instance", null);
        // The toolbar handler, U8's recorded calls and its activity callback are static too. Tests
        // read an empty call list as "not signed in yet", so leftover calls would let the next
        // test's waits pass early.
        LeduToolbarService.toolbarHandler = null;
        U8SDK.getInstance().clearReportedCalls();
        U8SDK.getInstance().setActivityCallback(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // A wrong field name throws NoSuchFieldException out of resetStatics. Passing null
        // requires a reference-typed field.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static LeduCommplatform platform() {
        // The instance is looked up on every call rather than cached, because resetStatics nulls
        // it between tests.
        return LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication());
    }

    /** Lets the SDK's requests answer and their callbacks run, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The looper is drained once before the first check. A condition already met by posted
        // callbacks therefore passes without sleeping, and waitFor(() -> true) just drains the
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The sleep gives the executor's threads time to answer. The idle after it runs
                // the callbacks those threads posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds the screen the SDK started last, checking which one it is. */
    protected static <T extends Activity> T opened(Class<T> cls) {
        // Takes and removes one entry from the application's record of started activities. If
        // nothing was started, the intent is null and the next line fails with a
        // NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built from the SDK's own intent, so extras such as action or isTourist
        // reach it. setup takes it through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <V extends View> V view(Activity activity, String id) {
        // Ids are resolved by resource name through MDResourceUtil, the same lookup the SDK uses.
        return activity.findViewById(MDResourceUtil.getId(id));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Taps like a person: the SDK ignores a second tap within half a second. */
    protected static void tap(Activity activity, String id) {
        try {
            // 510 ms puts each tap past the half-second window, so consecutive taps, even on
            // different screens, are all accepted. A test with n taps therefore takes at least n ×
            // 0.51 s.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view(activity, id).performClick();
    }

    protected static String toast() {
        // String.valueOf turns a missing toast into "null" instead of throwing, so
        // toast().equals(...) can be polled before any toast exists.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected static String string(String name) {
        // Resolves an SDK string by resource name, so assertions follow the resource text instead
        // of copying it.
        return RuntimeEnvironment.getApplication().getString(MDResourceUtil.getString(name));
    }

    /** The game's start: initSDK with the U8 params, its config request answered. */
    protected static void initSdk() {
        LeduSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
        // The WeChat open state arrives with the config answer; until it is non-null the SDK's
        // settings are not loaded.
        waitFor(() -> platform().getWeixinOpenState() != null);
    }

    /** Signs in through the login screen that LeduSDK.login opens; returns that screen. */
    protected static LeduLoginActivity signIn(String user, String password) {
        // This only submits the form; the answer comes later, so callers wait (usually on U8's
        // reported calls) before checking the session.
        initSdk();
        LeduSDK.getInstance().login();
        LeduLoginActivity login = opened(LeduLoginActivity.class);
        type(login, "et_account", user);
        type(login, "et_account_passwd", password);
        tap(login, "btn_account_login_submit");
        return login;
    }
}
