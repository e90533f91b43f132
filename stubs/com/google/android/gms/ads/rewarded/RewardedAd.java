// Stand-in for Google Mobile Ads (ad service, not rebuilt): a load answers loaded; a show answers opened, rewarded (1), closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (callback != null) {
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This plays even when no ad is loaded and never calls onRewardedAdFailedToShow, which Google
     * Mobile Ads calls when an ad cannot be shown.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(() -> 1);
            callback.onRewardedAdClosed();
        });
    }
}
