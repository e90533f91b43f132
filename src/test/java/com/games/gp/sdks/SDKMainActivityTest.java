/*
 * Runs the main activity under Robolectric and checks what its start hooks up: first-launch versus
 * later-launch analytics events, when storage permissions are requested and how a refusal reaches
 * the game, and how activity results and returns from a group page are passed on. Each test begins
 * with the game-message and event recorders cleared and the ad API's held activity dropped.
 * Recorded analytics events are strings of the form name {params}, which the two helpers query by
 * exact match or by prefix.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.appevents.AppEventsLogger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.share.OnResultListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The app start (SDKMainActivity) and what it hooks up. */
@RunWith(RobolectricTestRunner.class)
public class SDKMainActivityTest {
    /**
     * Message name, as object.method, that the game receives when storage permission is refused.
     */
    private static final String REFUSE = "SDKLinkUI.RefuseStoragePermission";

    @Before
    public void clear() {
        UnityPlayer.clearMessages();
        FirebaseAnalytics.clearRecorded();
        AppEventsLogger.clearRecorded();
        // An activity pinned by another class's GPSDK.initAPI would stand in for this test's own.
        ReflectionHelpers.setStaticField(AdSDKApi.class, "mContext", null);
    }

    private static boolean recorded(String event) {
        return FirebaseAnalytics.recorded().contains(event);
    }

    /**
     * Matches by prefix, so events whose names vary after a fixed start are counted together.
     */
    private static int count(List<String> events, String prefix) {
        int n = 0;
        for (String e : events) {
            n += e.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void firstLaunchSendsFirstLoginLaterLaunchOnlyReLogin() {
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Registers that package as installed, so the first launch also records fb_IsInstall; the
        // later launch must not repeat it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fb);
        TestSupport.launch();
        assertTrue(TestSupport.waitFor(() -> recorded("ReLogin {value=}"), 5000));
        // Exactly one network-type event per launch; waiting for it also lets the launch's
        // background work settle before the FirstLogin checks.
        assertTrue(TestSupport.waitFor(() -> count(FirebaseAnalytics.recorded(), "NetTypes_") == 1, 3000));
        assertTrue(recorded("FirstLogin {value=}"));
        assertTrue(recorded("fb_IsInstall {value=}"));
        assertTrue(AppEventsLogger.recorded().containsAll(List.of("FirstLogin {}", "ReLogin {}")));

        // Only the recorders are cleared; app storage survives between the two launches within one
        // test, so the second launch counts as a later one.
        FirebaseAnalytics.clearRecorded();
        AppEventsLogger.clearRecorded();
        TestSupport.launch();
        assertTrue(TestSupport.waitFor(() -> recorded("ReLogin {value=}"), 5000));
        assertFalse(recorded("FirstLogin {value=}"));
        assertFalse(recorded("fb_IsInstall {value=}"));
        assertFalse(AppEventsLogger.recorded().contains("FirstLogin {}"));
    }

    @Test
    public void storagePermissionsAskedOnlyWhenUnitySkipsAndRefusalReported() {
        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        SDKMainActivity act = TestSupport.launch();
        // With neither permission granted and no skip flag, the launch asks for read and write
        // storage in one request.
        assertEquals(List.of(both), List.of(shadowOf(act).getLastRequestedPermission().requestedPermissions));
        // With request code 100 and both results denied, the activity sends the game one refusal
        // message.
        act.onRequestPermissionsResult(100, both, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, TestSupport.messages(REFUSE).size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        // A granted result adds no message, and a relaunch with the permissions held requests
        // nothing, so the count stays at 1.
        act.onRequestPermissionsResult(100, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        act = TestSupport.launch();
        assertNull(shadowOf(act).getLastRequestedPermission());
        assertEquals(1, TestSupport.messages(REFUSE).size());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(both);
        Context app = RuntimeEnvironment.getApplication();
        // Setting this manifest meta-data flag makes the launch skip the request even while
        // permissions are denied.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("sdk.SkipPermissionsDialog", true);
        act = TestSupport.launch();
        assertNull(shadowOf(act).getLastRequestedPermission());
    }

    @Test
    public void activityResultsReachListenersAndFbGroupReturnIsCounted() {
        TestSupport.server();
        ActivityController<SDKMainActivity> c = Robolectric.buildActivity(SDKMainActivity.class).setup();
        List<Integer> seen = new ArrayList<>();
        OnResultListener l = (ok, extra) -> seen.add(((ActivityResultData) extra).requestCode);
        c.get().addActivityResultListener(l);
        // Adding the same listener twice still calls it once, as the single entry in seen shows.
        c.get().addActivityResultListener(l);
        c.get().onActivityResult(64206, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(64206), seen);

        // Opening a group page records Jump; only the first resume after it records Back, so the
        // second pause and resume add nothing.
        GPSDK.jumpToFBPage("https://www.facebook.com/groups/123");
        c.pause().resume();
        c.pause().resume();
        List<String> events = FirebaseAnalytics.recorded();
        assertEquals(1, count(events, "JoinFBGrop {value=Jump}"));
        assertEquals(1, count(events, "JoinFBGrop {value=Back}"));
    }
}
