package com.games.gp.sdks.ad.channel.mobigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The gmg channel and its video player, with the data the game-server stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class MobiGameTest {
    private SDKMainActivity act;
    private Intent video;

    @Before
    public void start() throws Exception {
        act = TestSupport.launch();
        TestSupport.resetAds(); // the ad state earlier tests left
        GPSDK.initAPI(act, true, null, "SDKLinkUI"); // loads the ad configuration and MobiGame's data
        ImageDownloader images = new ImageDownloader(act);
        // Ready once MobiGame's files are in this test's storage (loaded again if an earlier test's
        // load put them elsewhere) and the gmg channel has given it listeners
        assertTrue(TestSupport.waitFor(() -> {
            // Only the image being in this test's storage shows that the files are where this
            // test's downloader looks.
            boolean cached = images.getPicWithoutDownload("https://api.game-service.example/files/mobi_ad.png") != null;
            if (!cached) {
                MobiGame.LoadGameInfo(); // ignored while a load runs
            }
            return cached && MobiGame.IsAdReady() && MobiGame.IsVideoReady();
        }, 20000));
    }

    // Shows at the position until gmg serves it: the other channels come first in the served order.
    private void showUntil(int position, String cb, BooleanSupplier served) {
        // Up to 8 tries. Each waits up to 3 s and then moves the clock on 11 s.
        for (int i = 0; i < 8; i++) {
            UnityPlayer.clearMessages();
            AdSDKApi.ShowWithCallbackName(position, cb);
            // The wait also ends when another channel answers the callback, but only a gmg show
            // ends the loop.
            if (TestSupport.waitFor(() -> served.getAsBoolean() || UnityPlayer.messages().toString().contains(cb), 3000)
                    && served.getAsBoolean()) {
                UnityPlayer.clearMessages();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the playing flags clear
        }
        fail("gmg never served " + position);
    }

    private boolean videoStarted() {
        // Drains every started intent and keeps the last video intent. Once one is found, later
        // calls return true as well.
        for (Intent i; (i = shadowOf(act).getNextStartedActivity()) != null; ) {
            if (String.valueOf(i.getComponent()).endsWith("MobiVideoActivity}")) {
                video = i;
            }
        }
        return video != null;
    }

    @Test
    public void interstitialShowsImageOpensLinkAndSucceedsOnClose() {
        showUntil(1, "GmgAd", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 is the image, which opens the link; child 1 closes the dialog.
        root.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.funrace", shadowOf(act).getNextStartedActivity().getDataString());
        root.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", TestSupport.awaitMessage("GmgAd.OnSuccess", 2000));
    }

    @Test
    public void videoPlaysMutesShowsEndCardOpensLinkAndSucceeds() {
        showUntil(-1, "GmgVideo", this::videoStarted);
        // A 1 s clip until the pause; the player built on resume gets a zero-length one, as the player
        // re-posts its progress update with no delay until the end
        DataSource clip = DataSource.toDataSource(video.getStringExtra(MobiVideoActivity.PARAM_VIDEO_PATH));
        // A MediaInfo of (1000, 0) is a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MobiVideoActivity> c = Robolectric.buildActivity(MobiVideoActivity.class, video).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
        ViewGroup root = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup play = (ViewGroup) root.getChildAt(0), card = (ViewGroup) root.getChildAt(1);
        SurfaceView surface = (SurfaceView) play.getChildAt(0);
        // Robolectric creates no surface on its own, so the callbacks are fired by hand for the
        // player to start.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        ImageView mute = (ImageView) play.getChildAt(2);
        // Each click toggles the icon: muteoff after the first, muteon again after the second.
        mute.performClick();
        assertEquals(Utils.getId(act, "muteoff", "drawable"), shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(Utils.getId(act, "muteon", "drawable"), shadowOf(mute.getDrawable()).getCreatedFromResId());
        // Read by the field name "mPlayer". Renaming that field breaks this test.
        MediaPlayer paused = ReflectionHelpers.getField(c.get(), "mPlayer");
        // Steps one task at a time. Idling the looper would run the clip's progress updates to the
        // end before the pause.
        while (shadowOf(paused).getState() != ShadowMediaPlayer.State.STARTED) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Must be set before resume, so the new player gets a zero-length clip and reaches the end
        // card at once.
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(0, 0));
        c.pause().resume(); // a new player goes on from the paused position
        // The result is not asserted here; the checks below fail if the end card never shows.
        TestSupport.waitFor(() -> card.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.GONE, play.getVisibility()); // the end card, with the image
        // The paused player has been released, not reused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertNotNull(((ImageView) card.getChildAt(0)).getDrawable());
        card.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.skyjump", shadowOf(act).getNextStartedActivity().getDataString());
        card.getChildAt(1).performClick();
        assertTrue(c.get().isFinishing());
        // The success callback is checked after destroy, which is what sends it.
        c.destroy();
        assertEquals("3", TestSupport.awaitMessage("GmgVideo.OnSuccess", 2000));
    }
}
