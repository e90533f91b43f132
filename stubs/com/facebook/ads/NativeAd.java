// Stand-in for Facebook Audience Network (ad service, not rebuilt): a load answers loaded with fixed texts; registering views does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * Unlike Audience Network, a load here never fails or goes through onError, and onMediaDownloaded
 * is never called.
 */
public class NativeAd extends NativeAdBase {
    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public void unregisterView() {
    }

    /**
     * Audience Network makes these views clickable and logs impressions through them; here nothing
     * ever calls onAdClicked or onLoggingImpression.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }

    public String getAdSocialContext() { return "Social context"; }
    public String getAdCallToAction() { return "Install"; }
    public boolean hasCallToAction() { return true; }
    public String getAdvertiserName() { return "Test advertiser"; }
    public String getAdBodyText() { return "A stand-in native ad."; }
    public String getSponsoredTranslation() { return "Sponsored"; }
}
