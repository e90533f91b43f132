// Stand-in for Vungle (ad service, not rebuilt): init and loads answer success on the main looper; a play answers started, then ended completed.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static volatile boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    /**
     * This stub never calls onAutoCacheAdAvailable or onError, while the real SDK can call both.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        post(() -> {
            synchronized (loaded) {
                loaded.add(placementId);
            }
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        synchronized (loaded) {
            return loaded.contains(placementId);
        }
    }

    public static void playAd(String placementId, AdConfig settings, PlayAdCallback listener) {
        synchronized (loaded) {
            loaded.remove(placementId);
        }
        post(() -> {
            listener.onAdStart(placementId);
            listener.onAdEnd(placementId, true, false);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
