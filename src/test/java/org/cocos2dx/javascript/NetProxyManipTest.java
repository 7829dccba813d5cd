/*
 * Robolectric tests of NetProxyManip's script calls against the stubbed VPN core, each made
 * through StartApp.call. Results are read from the scripts the engine bridge logged, from Core's
 * and BaseService's state, and from preferences. A callback gets scripts only after an activity's
 * start has bound it.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.StartApp.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.bg.BaseService.State;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetProxyManipTest {
    /**
     * The JSON is left open so that a test can append withJavaDnsResolver or close it without; it
     * has no method key.
     */
    static final String CONFIG = "startConnect {\"name\": \"p1\", \"ip\": \"127.0.0.1\", \"port\": 8388, \"pw\": \"secret\", \"individual\": \"\"";
    static final String CONNECT = CONFIG + ", \"withJavaDnsResolver\": true}";

    @Before
    public void startFresh() throws Exception {
        // static state carries over between tests: an earlier test's service stops, and no earlier
        // activity's callback stays bound
        Core.INSTANCE.stopService();
        BaseService.INSTANCE.getCallbacks().clear();
        Core.INSTANCE.setCurrentProfile(null);
        LoadingTest.resetLoading();
        // Clears the log so that scripts() returns only this test's scripts, in order.
        ShadowLog.clear();
    }

    static List<String> scripts() {
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream()
                .map(item -> item.msg.replace("evalString: ", "")).collect(Collectors.toList());
    }

    static String cb(String name, String state) {
        // cb("cb", "Stopped") gives cb("Stopped", "p1", "null"); BaseService reports no message,
        // which shows as the text null.
        return name + "(\"" + state + "\", \"p1\", \"null\");";
    }

    @Test
    public void startInitsCoreThenBindsAndDisconnects() throws Exception {
        call("setVpnStatusUpdatedCallback cb");
        // Nothing is bound yet, so the connect starts the service without any script.
        call(CONNECT);
        assertEquals(List.of(), scripts());

        GameActivity activity = Robolectric.setupActivity(GameActivity.class);
        assertSame(activity, GameActivity.ccActivity);
        assertSame(RuntimeEnvironment.getApplication(), Core.INSTANCE.app);
        // The activity's start binds the callback and then stops the service started above, so the
        // only scripts are Stopping and Stopped.
        assertEquals(List.of(cb("cb", "Stopping"), cb("cb", "Stopped")), scripts());
    }

    @Test
    public void everyLaterStateChangeReachesTheCallback() throws Exception {
        Robolectric.setupActivity(GameActivity.class);
        call("setVpnStatusUpdatedCallback cb");
        call(CONNECT);
        // Renaming the callback sends later changes to the new name; earlier scripts keep the old
        // one.
        call("setVpnStatusUpdatedCallback other");
        call("disConnect");
        assertEquals(List.of(cb("cb", "Connecting"), cb("cb", "Connected"), cb("other", "Stopping"), cb("other", "Stopped")), scripts());
    }

    @Test
    public void ignoreHostsGoToTheNextProfileAndCurOneStartsANewList() throws Exception {
        // Arguments are index, count and host. After 3 of 3, the next connect's profile gets
        // a;b;c. Index 1 starts a new list, so the second connect gets only d.
        call("pushIgnoreHost 1 3 a");
        call("pushIgnoreHost 2 3 b");
        call("pushIgnoreHost 3 3 c");
        call(CONNECT);
        assertEquals("a;b;c", Core.INSTANCE.getCurrentProfile().getIgnoreHosts());
        call("pushIgnoreHost 1 1 d");
        call(CONNECT);
        assertEquals("d", Core.INSTANCE.getCurrentProfile().getIgnoreHosts());
    }

    @Test
    public void connectStartsTheProfileFromTheJson() throws Exception {
        call(CONNECT);
        assertEquals(State.Connected, BaseService.INSTANCE.getState());
        assertTrue(Core.INSTANCE.getWithJavaDnsResolver());
        assertEquals("p1", Core.INSTANCE.getCurrentProfile().getName());
        assertEquals(8388, Core.INSTANCE.getCurrentProfile().getRemotePort());
        // The JSON gives no method, so chacha20-ietf comes from NetProxyManip.
        assertEquals("chacha20-ietf", Core.INSTANCE.getCurrentProfile().getMethod());
    }

    @Test
    public void aJsonWithoutARequiredKeyStartsNothing() throws Exception {
        Robolectric.setupActivity(GameActivity.class);
        call("setVpnStatusUpdatedCallback cb");
        call(CONNECT.replace("\"name\"", "\"title\""));
        assertNull(Core.INSTANCE.getCurrentProfile());
        // withJavaDnsResolver is read after the switch, so the profile is switched but not started
        call(CONFIG + "}");
        assertEquals("p1", Core.INSTANCE.getCurrentProfile().getName());
        // Neither try reached Connecting, so no script was logged at all.
        assertEquals(List.of(), scripts());
    }

    @Test
    public void disconnectStopsARunningServiceOnly() throws Exception {
        Robolectric.setupActivity(GameActivity.class);
        call("setVpnStatusUpdatedCallback cb");
        call(CONNECT);
        call("disConnect");
        assertEquals(State.Stopped, BaseService.INSTANCE.getState());
        // The service is already Stopped, so this adds no script: four in all.
        call("disConnect");
        assertEquals(cb("cb", "Stopped"), scripts().get(3));
        assertEquals(4, scripts().size());
    }

    @Test
    public void availableTimeIsFlooredAndAddedOrRenewed() throws Exception {
        Robolectric.setupActivity(GameActivity.class);
        // A negative time, written by script here or straight into Core below, reads back as 0.
        call("writeExecuteTime -5");
        assertEquals(0L, call("readExecuteTime"));
        Core.INSTANCE.writeExecuteTime(-5L);
        assertEquals(0L, call("readExecuteTime"));

        // While not connected, 60000 + 30000 is stored directly: 90000 under executeTime in the
        // core preferences.
        call("writeExecuteTime 60000");
        call("addExecuteTime 30000");
        assertEquals(90000L, RuntimeEnvironment.getApplication().getSharedPreferences("core", 0).getLong("executeTime", 0));

        call(CONNECT);
        // Now Connected, so the add is logged as a renew, and 90000 + 30000 reads back as 120000.
        call("addExecuteTime 30000");
        assertTrue(ShadowLog.getLogsForTag("NetProxyManip").stream().anyMatch(item -> item.msg.equals("addExecuteTime renew addMs:30000")));
        assertEquals(120000L, call("readExecuteTime"));
    }

    @Test
    public void advertisingIdComesFromItsOwnThreadOrIsEmpty() throws Exception {
        Robolectric.setupActivity(GameActivity.class);
        // StartApp.call joins the thread of the lookup, so its script is logged before the next
        // call.
        call("getAdvertisingIdInfo cb");
        // Without an activity, the id comes back empty and limit-ad-tracking false.
        GameActivity.ccActivity = null;
        call("getAdvertisingIdInfo cb");
        assertTrue(scripts().get(0), scripts().get(0).matches("cb\\(\"[0-9a-f-]{36}\", false\\);"));
        assertEquals(List.of(scripts().get(0), "cb(\"\", false);"), scripts());
    }
}
