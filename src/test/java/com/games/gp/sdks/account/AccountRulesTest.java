/*
 * Checks account rules against servers with chosen replies: how each section of the all-params
 * reply updates or clears saved preferences, mail, log settings and the update prompt; how the
 * request's day counter and registration bucket are derived; and how fast login limits its tries.
 * allParams points the system property gp.server at a local JDK HTTP server that answers a set
 * body, and tearDown points it back at the shared game server so later tests reach that one again.
 * setUp launches through AccountSupport, so singletons, flags and server records start empty.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private SDKMainActivity act;
    private HttpServer server;
    /**
     * Read by the server's handler thread on every request, hence volatile; changing it lets one
     * server give different replies within a test.
     */
    private volatile String answer;

    @Before
    public void setUp() {
        act = AccountSupport.launch();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Restores the shared server's address, which allParams may have replaced, for whatever
        // runs next.
        System.setProperty("gp.server", TestSupport.server());
    }

    /** Fetches all-params from a server that answers reply. */
    private void allParams(String reply) throws Exception {
        answer = reply;
        // Made once per test and reused; port 0 lets the system pick a free port, which then goes
        // into the address.
        if (server == null) {
            InetAddress host = InetAddress.getLoopbackAddress();
            server = HttpServer.create(new InetSocketAddress(host, 0), 0);
            server.createContext("/", ex -> {
                // Drains the request body before answering; its content is not checked.
                ex.getRequestBody().readAllBytes();
                byte[] body = answer.getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
            System.setProperty("gp.server", "http://" + host.getHostAddress() + ":" + server.getAddress().getPort());
        }
        AllParamBiz.getInstance(act).getAllParam("");
        // Lets the fetch finish and its queued main-looper work run before the asserts read the
        // results.
        TestSupport.runFor(100);
    }

    private String pref(String file, String key) {
        return act.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    private void setPref(String file, String key) {
        // commit writes synchronously, so the old value is in place before the next fetch.
        act.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, "old").commit();
    }

    private static JSONObject lastAllParam() {
        List<JSONObject> posted = GameServer.posted("/game/getAllParam");
        // Throws when nothing was posted; callers use it only right after a fetch.
        return posted.get(posted.size() - 1);
    }

    @Test
    public void allParamSectionsAndTheirFallBacks() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        // Records each callback, such as onMailCountChanged, as a method:arg string.
        SDKCallbacks.mInf = AccountSupport.fake(SDKCallbackInf.class, calls);
        // One unread mail, so a later clear shows in the count.
        MailBiz.getInstance().getMailList(new JSONArray("[{\"id\":1,\"title\":\"a\"}]"));
        // Markers that reveal whether the log-init section was touched by a reply.
        Constants.arrLogInit = new int[] {1};
        Constants.logInitJson = "kept";
        setPref("activity_ad_file", "activity_ad");
        setPref("init_ad_file", "init_ad");
        // A reply without status 1 clears only the recharge list.
        allParams("{\"status\":0}");
        assertEquals("", pref("activity_ad_file", "activity_ad"));
        assertEquals("old", pref("init_ad_file", "init_ad"));
        assertEquals(1, MailBiz.getInstance().getNeverReadMailNum());
        assertEquals("kept", Constants.logInitJson);

        // Empty or wrong sections clear what they hold; empty switches keep the old ones.
        setPref("activity_ad_file", "activity_ad");
        allParams("{\"status\":1,\"data\":{\"checkVersion\":{\"download\":\"https://x.example/new.apk\",\"is_update\":2},"
                + "\"getAdList\":[],\"getRecharge\":\"none\",\"getMailList\":\"none\",\"getLogInit\":\"[]\"}}");
        assertEquals("", pref("activity_ad_file", "activity_ad"));
        // The status-0 reply kept init_ad, but an empty getAdList clears it.
        assertEquals("", pref("init_ad_file", "init_ad"));
        assertEquals(0, MailBiz.getInstance().getNeverReadMailNum());
        assertTrue(calls.contains("onMailCountChanged:0"));
        // An empty log-init list keeps the old switches yet still stores an empty status-1
        // wrapper.
        assertArrayEquals(new int[] {1}, Constants.arrLogInit);
        assertEquals("{\"status\":1,\"data\":[]}", Constants.logInitJson);
        // is_update 2: the update cannot be closed, not even by its button.
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button starts a view of the download address while the dialog stays up.
        assertEquals("https://x.example/new.apk", shadowOf(act).getNextStartedActivity().getDataString());
        assertTrue(forced.isShowing());

        setPref("activity_ad_file", "activity_ad");
        // With getAdList absent the activity ad is still cleared, and an empty getLogInit stores a
        // status-0 wrapper.
        allParams("{\"status\":1,\"data\":{\"checkVersion\":{\"download\":\"https://x.example/new.apk\"},\"getLogInit\":\"\"}}");
        assertEquals("", pref("activity_ad_file", "activity_ad"));
        assertEquals("{\"status\":0,\"data\":[]}", Constants.logInitJson);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        // Without is_update 2 a new dialog appears that the player can cancel.
        assertTrue(optional != forced && shadowOf(optional).isCancelable());
    }

    @Test
    public void allParamsDayAndRegistrationBuckets() throws Exception {
        Calendar noon = Calendar.getInstance();
        noon.set(2024, Calendar.JANUARY, 15, 12, 0, 0);
        // curTime is in seconds; each registration time below is a whole number of days before it.
        Global.curTime = noon.getTimeInMillis() / 1000;
        // Days since registration -> bucket; a registration after now counts as today.
        int[][] cases = {{0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 4}, {7, 4}, {8, 5}, {-1, 0}};
        // Each case is {days since registration, expected reg_count}: 0 to 4 days map to
        // themselves, 7 still maps to 4 and 8 to 5.
        for (int i = 0; i < cases.length; i++) {
            Global.regTime = Global.curTime - cases[i][0] * 86400L;
            new AllParamNet().getAllParam("");
            assertEquals("days " + cases[i][0], "" + cases[i][1], lastAllParam().getString("reg_count"));
            // day_count counts fetches within the same day: the i-th fetch reports i.
            assertEquals("" + (i + 1), lastAllParam().getString("day_count"));
        }
        // One day later the counter starts again at 1.
        Global.curTime += 86400;
        new AllParamNet().getAllParam("");
        assertEquals("1", lastAllParam().getString("day_count"));
    }

    @Test
    public void fastLoginTries() throws Exception {
        for (int i = 0; i < 3; i++) {
            // On a connected network the first three tries each log in with status 1.
            assertEquals(1, GPSDK.fastLogin().status);
        }
        // The fourth is refused with null and posts nothing, so the server saw three logins.
        assertNull(GPSDK.fastLogin());
        assertEquals(3, GameServer.posted("/user/fastLogin").size());
        // The same device keeps its user, saved for later starts.
        assertEquals("10001", Global.curAccount.uid);
        assertEquals("10001", new UserBiz(act).getLastLoginRecord().uid);
        // Login also sets the registration and current times, with now never before registration.
        assertTrue(Global.regTime > 0 && Global.curTime >= Global.regTime);
        // Offline tries are not counted (and not refused).
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNotNull(GPSDK.fastLogin());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online the count is still at its limit, so the try is refused.
        assertNull(GPSDK.fastLogin());
        // Before the game context is set no login runs, and the next one is not blocked.
        ReflectionHelpers.setStaticField(GPSDK.class, "tryLoginTimes", 0);
        Global.gameContext = null;
        assertNull(GPSDK.fastLogin());
        Global.gameContext = act;
        assertNotNull(GPSDK.fastLogin());
    }
}
