/*
 * Checks the values that the launch fetch and later fetches of remote config supply, the choice of
 * load type, and the update prompt. use() writes JSON to a temporary file, points the
 * gp.remoteconfig system property at it and clears ShadowLog. awaitFetch() therefore matches only
 * the completion line of the next fetch. launch() calls use() before TestSupport.launch, and
 * fetch() calls it before FirebaseRemoteConfigManager.initModule; both then wait up to 5 s for
 * that line. tearDown activates empty values and restores the property that setUp saved.
 */
package com.games.gp.sdks.config;

import static com.games.gp.sdks.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** Remote config as the launch fetches it from the file gp.remoteconfig names (the app's version code is 1). */
@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The property's value before the test, or null if it was unset.
     */
    private String saved;
    private SDKMainActivity activity;

    @Before
    public void setUp() {
        saved = System.getProperty("gp.remoteconfig");
    }

    @After
    public void tearDown() throws Exception {
        // Leave no values behind for other tests.
        use("{}");
        // Fetches and activates the empty config, so no values stay active for later tests.
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        if (saved == null) System.clearProperty("gp.remoteconfig");
        else System.setProperty("gp.remoteconfig", saved);
    }

    private void use(String json) throws Exception {
        // A file in the TemporaryFolder rule's folder, which the rule deletes after the test.
        File f = tmp.newFile();
        Files.write(f.toPath(), json.getBytes("UTF-8"));
        System.setProperty("gp.remoteconfig", f.getPath());
        // Clears the log, so the completion line from an earlier fetch can't satisfy awaitFetch.
        ShadowLog.clear();
    }

    private static void awaitFetch() {
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("RemoteConfig onComplete true")), 5000));
    }

    /** Launches with these values; the launch's own fetch. */
    private void launch(String json) throws Exception {
        use(json);
        activity = TestSupport.launch();
        awaitFetch();
    }

    /** A later fetch with these values. */
    private void fetch(String json) throws Exception {
        use(json);
        FirebaseRemoteConfigManager.initModule();
        awaitFetch();
    }

    @Test
    public void launchFetchesValuesForTheGame() throws Exception {
        // An empty string such as "e" reads as missing: the string and double getters both return
        // their defaults for it.
        launch("{\"s\":\"hi\",\"e\":\"\",\"b\":true,\"l\":7,\"d\":1.5,\"loadTypeV2\":1}");
        assertEquals("hi", GPSDK.getRemoteStringParam("s", "x"));
        assertEquals("x", GPSDK.getRemoteStringParam("e", "x"));
        assertEquals("x", GPSDK.getRemoteStringParam("none", "x"));
        assertTrue(GPSDK.getRemoteBooleanParam("b", false));
        assertTrue(GPSDK.getRemoteBooleanParam("none", true));
        assertEquals(7, GPSDK.getRemoteLongParam("l", 0));
        assertEquals(9, GPSDK.getRemoteLongParam("none", 9));
        assertEquals(1.5, GPSDK.getRemoteDoubleParam("d", 0), 0);
        assertEquals(2.5, GPSDK.getRemoteDoubleParam("e", 2.5), 0);
        // The remote loadTypeV2 is returned and also stored in shared preferences under the same
        // key.
        assertEquals(1, FirebaseRemoteConfigManager.getLoadType());
        assertEquals(1, DataCenter.GetIntFromSp("loadTypeV2", -1));
    }

    @Test
    public void loadTypeIsRemoteThenStoredThenNetwork() throws Exception {
        // The remote value wins over the stored one. Once a fetch of {} removes it, the stored
        // value wins, and a stored -1 falls through to the network type: mobile EDGE gives 2,
        // Wi-Fi gives 0.
        launch("{\"loadTypeV2\":1}");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        // The stored 3 is ignored while the remote value is 1.
        DataCenter.SetIntToSp("loadTypeV2", 3);
        assertEquals(1, FirebaseRemoteConfigManager.getLoadType());
        fetch("{}");
        // Stored again after the fetch, so the value read next comes from this line.
        DataCenter.SetIntToSp("loadTypeV2", 3);
        assertEquals(3, FirebaseRemoteConfigManager.getLoadType());
        DataCenter.SetIntToSp("loadTypeV2", -1);
        assertEquals(2, FirebaseRemoteConfigManager.getLoadType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, FirebaseRemoteConfigManager.getLoadType());
    }

    private static AlertDialog prompt() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Checks the latest alert dialog: it is showing, has this text on both buttons and cannot be
     * cancelled.
     */
    private static void assertPrompt(String title, String message, String confirm, String cancel) {
        AlertDialog d = prompt();
        assertTrue(d.isShowing());
        assertEquals(title, shadowOf(d).getTitle().toString());
        assertEquals(message, shadowOf(d).getMessage().toString());
        assertEquals(confirm, d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(cancel, d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(d).isCancelable());
    }

    @Test
    public void checkUpdatePromptsOnlyForANewerVersion() throws Exception {
        String gp = "A new version of the game is available on Google Play.";
        // "1_2" and "3_2" give the optional prompt. "2_2" gives the forced one, titled from
        // updateMsg. "2_1", "2_0" and the malformed values show nothing.
        launch("{\"checkUpdate\":\"1_2\"}");
        assertPrompt("Update available", gp, "Update", "Cancel");
        // Optional: both buttons just close it, the first opening the store.
        prompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> !prompt().isShowing(), 2000));
        // "{bad" is not valid JSON, so the default title and message stay.
        fetch("{\"checkUpdate\":\"3_2\",\"updateMsg\":\"{bad\"}");
        assertPrompt("Update available", gp, "Update", "Cancel");
        prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !prompt().isShowing(), 2000));
        // Update starts an activity with a market details link.
        assertTrue(waitFor(() -> {
            android.content.Intent i = shadowOf(activity).getNextStartedActivity();
            return i != null && i.getDataString().startsWith("market://details?id=");
        }, 2000));

        // Counts the dialogs shown so far; none of the six fetches below may add one.
        int shown = ShadowDialog.getShownDialogs().size();
        for (String v : new String[] {"2_1", "2_0", "2", "2_x", "x_9", ""}) {
            fetch("{\"checkUpdate\":\"" + v + "\"}");
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Forced: its buttons end the process, so it is only looked at.
        fetch("{\"checkUpdate\":\"2_2\",\"updateMsg\":\"{\\\"title\\\":\\\"New\\\",\\\"btnCancel\\\":\\\"Quit\\\"}\"}");
        // The title and cancel text come from updateMsg; the message keeps its default.
        assertPrompt("New", gp, "Update", "Quit");
    }
}
