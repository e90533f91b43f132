// Stand-in for Unity Ads (ad service, not rebuilt): after initialize, asking isReady about an unfilled placement fills it
// (ready on the main looper); a show answers started, then finished COMPLETED, and empties the placement.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static IUnityAdsListener listener;
    private static final Set<String> ready = new HashSet<>();
    private static final Set<String> loading = new HashSet<>();

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    // The stand-in never reports an error.
    public enum UnityAdsError { }

    public static synchronized void initialize(Activity activity, String gameId, IUnityAdsListener l) {
        listener = l;
    }

    public static synchronized boolean isReady(String placementId) {
        if (listener != null && !ready.contains(placementId) && loading.add(placementId)) {
            post(() -> {
                synchronized (UnityAds.class) {
                    loading.remove(placementId);
                    ready.add(placementId);
                }
                listener.onUnityAdsReady(placementId);
            });
        }
        return ready.contains(placementId);
    }

    public static synchronized void show(Activity activity, String placementId) {
        ready.remove(placementId);
        post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
