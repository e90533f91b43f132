package com.games.gp.sdks;

import com.games.gp.sdks.account.GPSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as the host does it: Android launches SDKMainActivity, then the game's script calls
 * GPSDK.initAPI. Prints what the game was told and the analytics events recorded. Run it with the
 * README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        System.out.println("game server stand-in at " + TestSupport.server());
        SDKMainActivity activity = TestSupport.launch();
        // SDKLinkUI is the game object whose messages are printed below.
        GPSDK.initAPI(activity, true, null, "SDKLinkUI");
        // Gives logins and server replies real time to arrive; whatever came by then is printed.
        TestSupport.runFor(5000);
        System.out.println("---- messages to the game ----");
        for (String line : UnityPlayer.messages()) {
            System.out.println(line);
        }
        System.out.println("---- analytics events ----");
        for (String event : FirebaseAnalytics.recorded()) {
            System.out.println(event);
        }
    }
}
