/*
 * Tests AdSDKApi end to end against the test game server and the shadowed ad channels. start
 * launches the game, clears ad state, and waits until initAd has readied the interstitial, video,
 * banner and native pools. loadOffline points gp.server at a closed port for one LoadData, so a
 * cached or default config is used instead. show calls ShowWithCallbackName under a fresh callback
 * name and reads back the first UnityPlayer message for that name as Method:arg. The tests cover
 * config sources, GDPR consent, the show rules from advance configs, banner rotation and native
 * placement.
 */
package com.games.gp.sdks.ad;

import static com.games.gp.sdks.TestSupport.logged;
import static com.games.gp.sdks.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.ServerDialog;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AdSDKApiTest {
    private static final String CACHE = "ad_config_cache_pre";
    private SDKMainActivity act;
    private int calls;

    /**
     * Returns true only when every given type's pool reports ready. An empty argument list gives
     * true.
     */
    static boolean ready(PushType... types) {
        for (PushType t : types) {
            if (!PushPoolManager.checkIsPushTypeHasReady(t)) return false;
        }
        return true;
    }

    /** Launches the game and lets initAd load the game server's configuration. */
    private void start() throws Exception {
        act = launch();
        resetAds();
        AdSDKApi.initAd(act);
        assertTrue(waitFor(() -> ready(PushType.AD, PushType.Video, PushType.Banner, PushType.Native), 20000));
    }

    /** LoadData while the game server cannot be reached, until done holds. */
    private void loadOffline(BooleanSupplier done) {
        String server = System.getProperty("gp.server");
        // Port 1 on localhost has no listener, so the config request fails. The finally block
        // restores the address even when the wait fails.
        System.setProperty("gp.server", "http://localhost:1");
        try {
            AdSDKApi.LoadData();
            assertTrue(waitFor(done, 20000));
        } finally {
            System.setProperty("gp.server", server);
        }
    }

    /** ShowWithCallbackName under a new callback name; gives "Method:arg" of its first answer. */
    private String show(int position) {
        // The counter makes each callback name new. The dot that answer adds after the name keeps
        // cb1 from matching cb10's messages.
        String cb = "cb" + (++calls);
        AdSDKApi.ShowWithCallbackName(position, cb);
        // The result of the wait is ignored here. A show that never answers returns null, and the
        // caller's assertEquals then fails.
        waitFor(() -> answer(cb) != null, 5000);
        return answer(cb);
    }

    private static String answer(String cb) {
        for (String m : UnityPlayer.messages()) {
            if (m.startsWith(cb + ".")) return m.substring(cb.length() + 1);
        }
        return null;
    }

    private static void advance(String json) throws Exception {
        // Parse can yield several configs from one JSON object; each one is added to
        // PushPoolManager.
        for (ADAdvanceConfig c : ADAdvanceConfig.Parse(new JSONObject(json))) PushPoolManager.addAdvanceConfig(c);
    }

    /**
     * Searches depth-first for the first TextView whose text equals text, and returns null when
     * there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void adDataFromServerElseCachedElseDefault() throws Exception {
        start();
        // The first config request must carry app_id, channel_id and version_code.
        JSONObject asked = GameServer.posted("/ad/getAdConfig").get(0);
        assertTrue(asked.has("app_id") && asked.has("channel_id") && asked.has("version_code"));
        // The server config gives video positions -1 and -2, and admob logs init_success for each
        // of types 1 to 4.
        assertEquals("[-1,-2]", AdSDKApi.getVideoPosInfo());
        for (int type = 1; type <= 4; type++) assertTrue(logged("admob", "init_success", "type", type, "position", -1));

        resetAds();
        // Offline, with the server's config still cached, the interstitial and native pools come
        // back and the video positions are unchanged.
        loadOffline(() -> ready(PushType.AD, PushType.Native));
        assertEquals("[-1,-2]", AdSDKApi.getVideoPosInfo());

        resetAds();
        // With the cache also emptied, the default config applies: interstitial, video and banner
        // pools, but no native pool and no video positions.
        DataCenter.SetStringToSp(CACHE, "");
        loadOffline(() -> ready(PushType.AD, PushType.Video, PushType.Banner));
        assertEquals("[]", AdSDKApi.getVideoPosInfo());
        assertFalse(AdSDKApi.hasAdType(PushType.Native.value));

        // A cached config that sets nothing up (not JSON, no status 1) leaves the next load free to run.
        resetAds();
        String server = System.getProperty("gp.server");
        System.setProperty("gp.server", "http://localhost:1");
        // Malformed JSON first, then status 0; each loadNetData runs offline against that cache.
        for (String cached : new String[]{"{", "{\"status\":0}"}) {
            DataCenter.SetStringToSp(CACHE, cached);
            AdController.getInstance().loadNetData();
        }
        System.setProperty("gp.server", server);
        // Back online, LoadData must still be able to fill the interstitial pool.
        AdSDKApi.LoadData();
        assertTrue(waitFor(() -> ready(PushType.AD), 20000));
    }

    @Test
    public void gdprConsentAskedBeforeParsingThenVideoFallsBackToInterstitial() throws Exception {
        act = launch();
        resetAds();
        // Consent is not yet given and the cached config has is_eu 1, so loading shows the consent
        // dialog before any pool is filled.
        AdSDKApi.setGDPRStatus(false);
        DataCenter.SetStringToSp(CACHE, "{\"status\":1,\"is_eu\":1,\"data\":[{\"ad_type\":1,\"ad_cd\":30,"
                + "\"ad_detail\":[\"admob|1|20|1|1|admob-app|admob-interstitial|\"]}]}");
        loadOffline(() -> ShadowDialog.getLatestDialog() instanceof ServerDialog);
        assertFalse(PushPoolManager.checkHasData(PushType.AD));
        // Clicking Accept records consent, and parsing then fills the interstitial pool.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Accept").performClick();
        assertTrue(waitFor(() -> ready(PushType.AD), 10000));
        assertTrue(AdSDKApi.getGDPRStatus() && AdSDKApi.getIsAlreadyGDPR());

        // No video pool: a video position gets the interstitial, then not again within ad_cd.
        assertEquals("OnSuccess:3", show(-1));
        assertTrue(logged("admob", "ScreenAd", "type", 1, "position", -1));
        assertEquals("OnFail:3", show(-1));
    }

    @Test
    public void interstitialAndVideo() throws Exception {
        start();
        // Readiness answers arrive as OnResult messages, with 1 meaning ready.
        AdSDKApi.isAdReadyT(1, "adReady");
        AdSDKApi.isVideoReadyT("videoReady");
        assertEquals("1", awaitMessage("adReady.OnResult", 2000));
        assertEquals("1", awaitMessage("videoReady.OnResult", 2000));
        assertFalse(AdSDKApi.isLimit(1, 1));

        assertEquals("OnSuccess:1", show(1));
        assertTrue(logged("admob", "ScreenAd", "type", 1, "position", 1));
        assertTrue(logged("admob", "1", "type", 1, "position", 1));
        assertEquals("OnSuccess:3", show(-1));
        assertTrue(logged("admob", "1", "type", 3, "position", -1));
        // The one video played at position -1 counts as one play today.
        assertEquals(1, PushController.getAdPlayedTimesToDayAtPosition(-1));
        assertFalse(FirebaseAnalytics.recorded().toString().contains("VideoLike"));
        // Only position -2 records a VideoLike analytics event; position -1 did not.
        assertEquals("OnSuccess:3", show(-2));
        assertTrue(FirebaseAnalytics.recorded().toString().contains("VideoLike"));
    }

    @Test
    public void showLogicBranches() throws Exception {
        start();
        // The advance configs set position 8 at rate 0 and position 9 at rate 1000 with one play
        // per day. Video position -8 gets ext_type 1, with a cooldown and a daily limit.
        advance("{\"ext_site\":\"8\",\"ext_prop\":0}");
        advance("{\"ext_site\":\"9\",\"ext_prop\":1000,\"ext_site_num\":1}");
        advance("{\"ext_site\":\"-8\",\"ext_type\":1,\"ext_prop\":1000,\"ext_cd\":1,\"ext_limit\":5}");

        assertEquals("OnFail:1", show(7));      // no advance config
        assertEquals("OnSuccess:3", show(-7));  // a video position needs none
        assertEquals("OnFail:1", show(8));      // rate 0 per mille
        assertEquals("OnSuccess:1", show(9));
        assertEquals("OnLimit:1", show(9));     // one play a day
        assertEquals("OnSuccess:3", show(-8));  // video position routed to an interstitial
        assertTrue(logged(null, "ScreenAd", "type", 1, "position", -8));
        assertTrue(show(-8).startsWith("OnCD:3_"));  // then within ad_cd, with ext_cd
        // While an ad is marked as playing, a show answers OnPlaying. The flag is cleared right
        // after, so the VIP checks below are not affected.
        DataCenter.setIsADPlaying(true);
        assertEquals("OnPlaying:1", show(1));
        DataCenter.setIsADPlaying(false);
        AdSDKApi.SetIsVip(true);
        assertEquals("OnVIPSkip:1", show(1));
        assertEquals("OnSuccess:3", show(-1));  // VIP still gets videos
    }

    @Test
    public void bannerShowHideResumeAndRotation() throws Exception {
        act = launch();
        // The Facebook app is installed before initAd, and the wait then requires two ready banner
        // channels.
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(act.getPackageManager()).installPackage(fb);
        resetAds();
        AdSDKApi.initAd(act);
        assertTrue(waitFor(() -> ready(PushType.Banner) && PushPoolManager.getReadysChannel(PushType.Banner).size() == 2, 20000));

        // The color string 0xFF00FF00 becomes opaque green on the banner container. The reply is
        // OnSuccess with 2, shown through admob.
        AdSDKApi.ShowBanner(0, "0xFF00FF00", true, "banner");
        assertEquals("2", awaitMessage("banner.OnSuccess", 5000));
        assertTrue(AdSDKApi.HasBannerShow());
        assertEquals(ChannelType.admob, BaseChannel.mCurrentBannerChannel.getChannel());
        assertEquals(Color.GREEN, ((ColorDrawable) BannerManager.getBannerContainer().getBackground()).getColor());
        assertTrue(waitFor(() -> AdSDKApi.getBannerHeight() > 0, 3000));

        // Hide and resume run on the main looper, so runFor lets them happen before the checks.
        // Hiding also reports a height of 0.
        AdSDKApi.HideBanner();
        runFor(200);
        assertFalse(AdSDKApi.HasBannerShow());
        assertEquals(0, AdSDKApi.getBannerHeight());
        AdSDKApi.ResumeBanner();
        runFor(200);
        assertTrue(AdSDKApi.HasBannerShow());

        // After 31 seconds on the main looper, the shown banner has moved from admob to the
        // facebook channel and is still visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));  // banner_change_time
        assertEquals(ChannelType.facebook, BaseChannel.mCurrentBannerChannel.getChannel());
        assertTrue(AdSDKApi.HasBannerShow());

        AdSDKApi.ShowBanner(3, false, "banner2");
        assertEquals("2", awaitMessage("banner2.OnSuccess", 5000));
    }

    @Test
    public void nativeShowPlacedAndHidden() throws Exception {
        start();
        // The view is placed with left margin 10, bottom margin 20 and height 100 on a transparent
        // background.
        AdSDKApi.ShowNative(10, 20, 100, Color.TRANSPARENT, "native");
        assertEquals("4", awaitMessage("native.OnSuccess", 5000));
        View view = NativeManager.getNativeView("admob-native");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The bottom margin is applied after the reply arrives, so it is awaited rather than
        // asserted at once.
        assertTrue(waitFor(() -> lp.bottomMargin == 20, 3000));
        assertEquals(10, lp.leftMargin);
        assertEquals(100, lp.height);
        assertEquals(View.VISIBLE, ((View) view.getParent()).getVisibility());

        // Hiding sets the native view's parent to GONE, not the view itself.
        AdSDKApi.HideNative();
        runFor(100);
        assertEquals(View.GONE, ((View) view.getParent()).getVisibility());

        // The five-argument form places the view at left 30, bottom 40 and height 120, and sets a
        // blue background on the view.
        AdSDKApi.ShowNative(1, 30, 40, 120, Color.BLUE, "native2");
        assertEquals("4", awaitMessage("native2.OnSuccess", 5000));
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(30, lp2.leftMargin);
        assertEquals(40, lp2.bottomMargin);
        assertEquals(120, lp2.height);
        assertEquals(View.VISIBLE, ((View) view.getParent()).getVisibility());
        assertEquals(Color.BLUE, ((ColorDrawable) view.getBackground()).getColor());
    }
}
