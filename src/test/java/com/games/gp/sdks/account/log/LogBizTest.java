/*
 * Drives LogBiz against the test game server and checks what /log/addLog receives. The send helper
 * posts a log of one type and waits for the game's status reply. It then compares the last posted
 * body, key by key, with the expected fields plus uid 10001, including whether each value arrives
 * as a string. The tests cover the setters of four log types, the per-type switches from
 * getLogInit, and logs that fail offline and go out later on the home key.
 */
package com.games.gp.sdks.account.log;

import static com.games.gp.sdks.TestSupport.awaitMessage;
import static com.games.gp.sdks.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.account.AccountSupport;
import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LogBizTest {
    private SDKMainActivity act;
    private final LogBiz log = LogBiz.getInstance();

    @Before
    public void setUp() {
        act = AccountSupport.start();
    }

    /** Sends the log, waits for the game's callback and checks the fields the server got. */
    private static void send(int type, String expect) throws Exception {
        // The callback name is numbered by how many logs were already posted, so each send waits
        // on a name no earlier send used.
        String callback = "OnLog" + GameServer.posted("/log/addLog").size();
        LogBiz.getInstance().sendLog(type, callback);
        assertEquals(1, new JSONObject(awaitMessage("SDKLinkUI." + callback, 5000)).getInt("status"));
        List<JSONObject> posted = GameServer.posted("/log/addLog");
        JSONObject got = posted.get(posted.size() - 1);
        JSONObject want = new JSONObject(expect);
        want.put("uid", "10001");
        // Equal key counts, together with every expected key matching in the loop below, mean the
        // body has exactly the expected keys and no extras.
        assertEquals(got.toString(), want.length(), got.length());
        for (Iterator<String> it = want.keys(); it.hasNext();) {
            String key = it.next();
            assertEquals(key, want.get(key).toString(), got.get(key).toString());
            // Types are checked as well as text. For example, item_costs '5' must arrive as a
            // string, while score 1 must arrive as a number.
            assertEquals(key, want.get(key) instanceof String, got.get(key) instanceof String);
        }
    }

    @Test
    public void fourLogKindsWithTheirFields() throws Exception {
        // Each initLog(type) is followed by that type's setters and one send. The values are all
        // different, so a field sent under the wrong key would show up.
        log.initLog(1);
        log.setDeathScore(1);
        log.setDeathDistance(2);
        log.setDeadRoadName(3);
        log.setDeathRevieveCount(4);
        log.setDeathItemCosts("5");
        log.setDeathDiamondNum(6);
        log.setDeathResult(7);
        log.setDeathItems("8");
        log.setDeathGameStar(9);
        log.setDeathCoinCollection(10);
        log.setDeathGameTime(11);
        log.setDeathPath(12);
        log.setDeathHeroId("13");
        log.setDeathParam("14");
        log.setDeathParam2("15");
        send(1, "{log_type:1,score:1,distance:2,dead_road_name:3,revieve_count:4,item_costs:'5',diamond_num:6,result:7,"
                + "items:'8',game_star:9,coin_collection:10,game_time:11,path:12,hero_id:'13',param:'14',param2:'15'}");
        log.initLog(2);
        log.setConsumeItemId(1);
        log.setConsumeDistance(2);
        log.setConsumeMaxLevel(3);
        log.setConsumeCardNum(4);
        log.setConsumeDiamondNum(5);
        log.setConsumePath(6);
        log.setConsumeHeroId("7");
        log.setConsumeParam("8");
        log.setConsumeParam2("9");
        send(2, "{log_type:2,item_id:1,distance:2,max_level:3,card_num:4,diamond_num:5,path:6,hero_id:'7',param:'8',param2:'9'}");
        log.initLog(3);
        // 9.99f is expected as the string '9.99', so money goes out as text rather than as a
        // number.
        log.setChargeMoney(9.99f);
        log.setChargeId(2);
        log.setChargeLevel(3);
        log.setChargeMaxLevel(4);
        log.setChargePath(5);
        log.setChargeHeroId("6");
        log.setChargeParam("7");
        log.setChargeParam2("8");
        send(3, "{log_type:3,money:'9.99',charge_id:2,level:3,max_level:4,path:5,hero_id:'6',param:'7',param2:'8'}");
        log.initLog(8);
        log.setPageType(1);
        log.setPageFrom("home");
        log.setPageTo("shop");
        log.setPageRemark("r");
        log.setPageParam("p");
        log.setPageParam2("q");
        send(8, "{log_type:8,type:1,from:'home',to:'shop',remark:'r',param:'p',param2:'q'}");
        // initLog starts the kind afresh.
        log.initLog(8);
        send(8, "{log_type:8,type:0,from:'',to:'',remark:'',param:'',param2:''}");
    }

    @Test
    public void logSwitchesAndLogInit() throws Exception {
        // The server's eight switches turn on types 1, 2, 3 and 8 (entries 0, 1, 2 and 7).
        assertEquals("{\"status\":1,\"data\":[1,1,1,0,0,0,0,1]}", GPSDK.getLogInit());
        // With the cached JSON cleared, getLogInit still yields the same switch array.
        Constants.logInitJson = "";
        assertEquals("[1,1,1,0,0,0,0,1]", new JSONObject(GPSDK.getLogInit()).getJSONArray("data").toString());
        // Switch i-1 is type i; a type past the end of the switches is not sent (and breaks nothing).
        Constants.arrLogInit = null;
        log.initLog(1);
        log.sendLog(1);
        // With switches {1, 0}, type 2 is switched off and type 8 lies past the end, so neither is
        // posted. The type 1 send that follows had no setters called, so it carries zeros and
        // empty strings.
        Constants.arrLogInit = new int[] {1, 0};
        log.initLog(2);
        log.sendLog(2);
        log.initLog(8);
        log.sendLog(8);
        send(1, "{log_type:1,score:0,distance:0,dead_road_name:0,revieve_count:0,item_costs:'',diamond_num:0,result:0,"
                + "items:'',game_star:0,coin_collection:0,game_time:0,path:0,hero_id:'',param:'',param2:''}");
        // Exactly one post in all: the send made while the switches were null, the type 2 send and
        // the type 8 send left nothing at the server.
        assertEquals(1, GameServer.posted("/log/addLog").size());
    }

    @Test
    public void logsSentOfflineWaitForTheHomeKey() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Each round goes offline and sends a page log tagged with the reason. It then comes back
        // online and broadcasts close-system-dialogs with that reason, after which the stored log
        // must reach the server.
        for (String reason : new String[] {"homekey", "recentapps"}) {  // a press, a long press
            shadowOf(cm).setActiveNetworkInfo(null);
            log.initLog(8);
            log.setPageFrom(reason);
            log.sendLog(8, "On" + reason);
            // An empty reply marks the send that failed for lack of a network.
            assertEquals("", awaitMessage("SDKLinkUI.On" + reason, 5000));
            shadowOf(cm).setActiveNetworkInfo(online);
            act.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            assertTrue(waitFor(() -> GameServer.posted("/log/addLog").toString().contains("\"from\":\"" + reason + "\""), 5000));
        }
    }
}
