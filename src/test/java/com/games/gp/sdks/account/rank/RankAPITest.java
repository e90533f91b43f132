/*
 * Exercises RankAPI after AccountSupport.launch; each call answers the game through
 * SDKLinkUI.<callback>. It covers PVP archive save and read, adding a PVP score, the ranking list,
 * rival and nearby-user lookups, and then setting and reading the plain score list. The expected
 * ranks, nicknames and scores come from the test game server's replies.
 */
package com.games.gp.sdks.account.rank;

import static com.games.gp.sdks.TestSupport.awaitMessage;
import static org.junit.Assert.assertEquals;

import com.games.gp.sdks.account.AccountSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankAPITest {
    /** The reply the game got through SDKLinkUI.<callback>. */
    private static JSONObject reply(String callback) throws Exception {
        return new JSONObject(awaitMessage("SDKLinkUI." + callback, 5000));
    }

    @Test
    public void pvpAndScoreLists() throws Exception {
        AccountSupport.launch();
        RankAPI.setPvpArchiveT("{\"level\":7}", "OnSetArchive");
        assertEquals(1, reply("OnSetArchive").getInt("status"));
        RankAPI.getPvpArchiveT("pvp", "OnArchive");
        assertEquals("{\"level\":7}", reply("OnArchive").getString("data"));
        RankAPI.setPvpRankT("pvp", 100f, "OnAdd");
        // Adding score 100 places this player second.
        assertEquals(2, reply("OnAdd").getJSONObject("data").getInt("rank"));
        // A negative start goes out as 0.
        RankAPI.getPvpRankT("pvp", -5, 1, false, "OnRank");
        // Entry 1 of the returned list is the player, under the nickname Me.
        assertEquals("Me", reply("OnRank").getJSONArray("data").getJSONObject(1).getString("nickname"));
        RankAPI.getPvpRivalT("pvp", "20002", "OnRival");
        assertEquals("Ben", reply("OnRival").getJSONObject("data").getString("nickname"));
        RankAPI.getPvpNearUsersT("pvp", 95f, "OnNear");
        assertEquals("Ben", reply("OnNear").getJSONArray("data").getJSONObject(0).getString("nickname"));

        RankAPI.setRanksT("lv", 10f, 1f, "", "OnSet");
        assertEquals(1, reply("OnSet").getJSONObject("data").getInt("rank"));
        RankAPI.setRanksT("lv", 20f, 2f, "", "OnSet2");
        // Setting score 20 after score 10 still reports rank 1.
        assertEquals(1, reply("OnSet2").getJSONObject("data").getInt("rank"));
        RankAPI.getRanksT("lv", 10, "2", "OnGet");
        // The list read with 10 and "2" holds a single entry: rank 1 with score 10 and score_ext
        // 1, not the later 20.
        assertEquals("[{\"rank\":1,\"score\":10,\"score_ext\":1}]", reply("OnGet").getJSONArray("data").toString());
    }
}
