/*
 * Checks HttpClientUtil.postString against the test game server. Posting under the field name data
 * and posting with an empty name both get status 1, and both reach the server as the same params.
 * An unknown path, or a server that cannot be reached, gives an empty string. The server address
 * comes from the gp.server system property, which the test changes and then restores.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;

import com.games.gp.sdks.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {
    private static final String URL = "https://api.game-service.example/ad/sendAdResult";

    @Test
    public void postsFormFieldOrRawBodyAndGivesEmptyOnFailure() throws Exception {
        TestSupport.server();
        // Characters that a form body must encode.
        JSONObject params = new JSONObject().put("message", "a&b=c d+e%");
        // The same params go out twice, once under data and once under an empty name, and the
        // server must decode both to the identical message.
        String form = HttpClientUtil.postString(URL, "data", params);
        String raw = HttpClientUtil.postString(URL, "", params);
        assertEquals(1, new JSONObject(form).getInt("status"));
        assertEquals(1, new JSONObject(raw).getInt("status"));
        // Both bodies arrive as the same params (other code may post here too).
        long got = GameServer.posted("/ad/sendAdResult").stream()
                .filter(p -> "a&b=c d+e%".equals(p.optString("message"))).count();
        assertEquals(2, got);

        assertEquals("", HttpClientUtil.postString("https://api.game-service.example/no/such", "data", params));
        String server = System.getProperty("gp.server");
        try {
            // Replacing the trailing port with 1 points at a port nothing listens on. The finally
            // block puts the address back, so later tests still reach the server.
            System.setProperty("gp.server", server.replaceAll(":\\d+$", ":1")); // closed port
            assertEquals("", HttpClientUtil.postString(URL, "", params));
        } finally {
            System.setProperty("gp.server", server);
        }
    }
}
