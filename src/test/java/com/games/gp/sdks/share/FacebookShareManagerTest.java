/*
 * Drives the Facebook features through GPSDK under Robolectric and checks what reaches the game as
 * UnityPlayer messages, what is logged through logged, and the recorded AppEventsLogger and
 * FirebaseAnalytics events. System property gp.fb.user decides the login: the first test sets a
 * user JSON and expects answers built from it, while the second leaves it cleared and expects
 * empty or "0" answers. setUp saves and clears the property and every recorder before launching
 * the activity; tearDown restores the property and drops the current AccessToken.
 */
package com.games.gp.sdks.share;

import static com.games.gp.sdks.TestSupport.logged;
import static com.games.gp.sdks.TestSupport.awaitMessage;
import static com.games.gp.sdks.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.account.GPSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import gameserver.GameServer;

/** Facebook calls as the game makes them through GPSDK; gp.fb.user is the user the login answers with. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareManagerTest {
    private String savedUser;
    private SDKMainActivity activity;

    @Before
    public void setUp() {
        // Saved so tearDown can restore whatever value the JVM had before this test.
        savedUser = System.getProperty("gp.fb.user");
        System.clearProperty("gp.fb.user");
        UnityPlayer.clearMessages();
        AppEventsLogger.clearRecorded();
        FirebaseAnalytics.clearRecorded();
        activity = TestSupport.launch();
        GameServer.reset();
    }

    @After
    public void tearDown() {
        // The current token is static, so a login here would otherwise carry into the next test.
        AccessToken.setCurrentAccessToken(null);
        if (savedUser == null) System.clearProperty("gp.fb.user");
        else System.setProperty("gp.fb.user", savedUser);
    }

    @Test
    public void loggedInCallsAnswerTheGame() throws Exception {
        // With this user, GraphRequest answers "me" with id 42 and name Ann only, and "my friends"
        // with the one-entry friends array.
        System.setProperty("gp.fb.user", "{\"id\":\"42\",\"name\":\"Ann\",\"friends\":[{\"id\":\"7\",\"name\":\"Bo\"}]}");
        assertTrue(waitFor(() -> AppEventsLogger.recorded().contains("ReLogin {}"), 5000));

        GPSDK.loginFBWithCallback("FbLogin");
        JSONObject user = new JSONObject(awaitMessage("FbLogin.OnResult", 5000));
        assertEquals("42", user.getString("id"));
        assertEquals("Ann", user.getString("name"));
        assertTrue(logged("fb_login", "1"));

        GPSDK.getFBFriends("FbFriends");
        assertEquals("Bo", new JSONArray(awaitMessage("FbFriends.OnResult", 5000)).getJSONObject(0).getString("name"));

        File image = File.createTempFile("shot", ".png");
        GPSDK.shareFBWithCallback("FbShare", false, image.getPath());
        assertEquals("1", awaitMessage("FbShare.OnResult", 5000));
        // The normal share is logged at position 0 and the silent one, below, at position 1.
        assertTrue(logged("fb_share", "1", "position", 0));
        assertTrue(FirebaseAnalytics.recorded().contains("fb_share {value=success}"));
        GPSDK.shareFBWithCallback("FbSilent", true, image.getPath());
        assertEquals("1", awaitMessage("FbSilent.OnResult", 5000));
        assertTrue(logged("fb_share", "1", "position", 1));

        GPSDK.sendGameRequest("FbRequest", "Play with me");
        assertEquals("1", awaitMessage("FbRequest.OnResult", 5000));

        String group = "https://www.facebook.com/groups/123";
        GPSDK.jumpToFBPage(group);
        // Polls started activities for up to 5000 ms until one opens the group link.
        assertTrue(waitFor(() -> {
            Intent opened = shadowOf(activity).getNextStartedActivity();
            return opened != null && group.equals(opened.getDataString());
        }, 5000));
        GPSDK.sendJoinGroupPageShow();
        assertTrue(FirebaseAnalytics.recorded().contains("JoinFBGrop {value=Show}"));

        GPSDK.sendFBEvent("Level", "{\"n\":\"3\"}");
        GPSDK.sendFBValueEvent("Gold", 2.5);
        assertTrue(AppEventsLogger.recorded().contains("Level {n=3}"));
        assertTrue(AppEventsLogger.recorded().contains("Gold 2.5 {}"));

        assertFalse(GPSDK.isInstallFB());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Installing the com.facebook.katana package into Robolectric's package manager turns
        // isInstallFB from false to true.
        shadowOf(activity.getPackageManager()).installPackage(fb);
        assertTrue(GPSDK.isInstallFB());
    }

    @Test
    public void cancelledLoginAndFailuresAnswerEmptyOrZero() throws Exception {
        GPSDK.loginFBWithCallback("FbLogin");
        // gp.fb.user is cleared, so no user logs in: the game gets "" and fb_login is logged with
        // 0.
        assertEquals("", awaitMessage("FbLogin.OnResult", 5000));
        assertTrue(logged("fb_login", "0"));

        GPSDK.getFBFriends("FbFriends");
        // No token means GraphRequest answers null, which reaches the game as "".
        assertEquals("", awaitMessage("FbFriends.OnResult", 5000));

        GPSDK.shareFBWithCallback("FbShare", false, "/no/such/image.png");
        // A missing image file makes the share fail with "0".
        assertEquals("0", awaitMessage("FbShare.OnResult", 5000));
        assertTrue(logged("fb_share", "0"));
        // Logged out, the silent share of an image that is there fails too.
        GPSDK.shareFBWithCallback("FbSilent", true, File.createTempFile("shot", ".png").getPath());
        assertEquals("0", awaitMessage("FbSilent.OnResult", 5000));

        GPSDK.sendGameRequest("FbRequest", "Play with me");
        assertEquals("0", awaitMessage("FbRequest.OnResult", 5000));
    }
}
