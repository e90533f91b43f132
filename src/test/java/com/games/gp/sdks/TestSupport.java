package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.loader.LoaderManager;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** What the tests share: the game-server stand-in, the launched activity and what reached the game. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the game-server stand-in once and points the code at it. */
    public static String server() {
        // Every caller can call this freely; the returned address is what StartExample prints.
        return GameServer.start();
    }

    /**
     * Launches the app's main activity as Android would. The activity an earlier test handed to
     * AdSDKApi.initAd is let go first, as a relaunch of the app would.
     */
    public static SDKMainActivity launch() {
        server();
        ReflectionHelpers.setStaticField(AdSDKApi.class, "mContext", null);
        // Files go to the test's own storage, never to the machine's /data or working folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(SDKMainActivity.class).setup().get();
    }

    /** Runs the main looper (its clock moving on) until the condition holds, for at most ms of real time. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        // The deadline uses nanoTime, which wall-clock changes cannot move; 5000 ms ends
        // 5,000,000,000 ns on.
        long end = System.nanoTime() + ms * 1_000_000L;
        while (true) {
            // Each round moves the looper clock 50 ms against about 20 ms of real sleep. Delayed
            // posts therefore fire well before their wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked before the deadline, so even ms 0 gets one check.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            try {
                // The sleep lets the SDK's background threads, such as HTTP replies, make
                // progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /** Lets the main looper and the SDK's threads run for ms of real time. */
    public static void runFor(long ms) {
        // The condition is never true, so this always runs the full time.
        waitFor(() -> false, ms);
    }

    /** The messages the game was told that start with prefix ("object.method"), each as the part after ':'. */
    public static List<String> messages(String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : UnityPlayer.messages()) {
            // The ':' stops "SDKLinkUI.OnUser" from also matching "SDKLinkUI.OnUser2:...".
            if (line.startsWith(prefix + ":")) {
                found.add(line.substring(prefix.length() + 1));
            }
        }
        return found;
    }

    /** Waits for the first message to prefix and returns it, null when none came in time. */
    public static String awaitMessage(String prefix, long ms) {
        // Messages are never cleared here, so one that came before the call counts at once.
        waitFor(() -> !messages(prefix).isEmpty(), ms);
        List<String> found = messages(prefix);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Waits up to 3 s for a log the server got at /ad/sendAdResult with this channel (null: any) and message, and
     * each further field as given in pairs ("type", 1, "position", -1).
     */
    public static boolean logged(String channel, String message, Object... fields) {
        return waitFor(() -> {
            for (JSONObject p : GameServer.posted("/ad/sendAdResult")) {
                boolean match = (channel == null || channel.equals(p.optString("channel"))) && message.equals(p.optString("message"));
                // Fields go in name/value pairs; an odd count throws on fields[i + 1].
                for (int i = 0; match && i < fields.length; i += 2) {
                    // Values are compared as strings, so 1 matches "1". A missing field reads as
                    // "" and matches only "".
                    match = String.valueOf(fields[i + 1]).equals(p.optString((String) fields[i]));
                }
                if (match) {
                    return true;
                }
            }
            return false;
        }, 3000);
    }

    /** Forgets the ad state that earlier tests (of any class) left in the SDK's statics. */
    public static void resetAds() throws Exception {
        for (Class<?> c : new Class<?>[]{PushPoolManager.class, LoaderManager.class, Redis.class}) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                // Only static fields are touched; instance fields read as null and are skipped.
                Object v = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
                // Contents are cleared in place, so final fields and any other holders of these
                // objects see the reset too.
                if (v instanceof Map) ((Map<?, ?>) v).clear();
                if (v instanceof Collection) ((Collection<?>) v).clear();
            }
        }
        ReflectionHelpers.setStaticField(AdSDKApi.class, "isInitialized", false);
        ReflectionHelpers.setStaticField(AdSDKApi.class, "mContext", null);
        ReflectionHelpers.setField(AdController.getInstance(), "isLoadingData", false);
        ReflectionHelpers.setStaticField(PushController.class, "lastVideoToAdTime", 0L);
        ReflectionHelpers.setStaticField(PushController.class, "lastVideoAutoConvertToADTime", 0L);
        // A load whose answer to the main looper an earlier test's end dropped would stay "loading".
        ReflectionHelpers.setStaticField(MobiGame.class, "mState", 0);
        // Both current channels are dropped in one chained assignment.
        BaseChannel.mCurrentBannerChannel = BaseChannel.mCurrentNativeChannel = null;
        DataCenter.setIsADPlaying(false);
        DataCenter.setIsVideoPlaying(false);
        UnityPlayer.clearMessages();
        FirebaseAnalytics.clearRecorded();
        GameServer.reset();
    }
}
