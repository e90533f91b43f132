// Stand-in for Google Mobile Ads (ad service, not rebuilt): a native load answers with a filled UnifiedNativeAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;

    private AdLoader(Builder builder) {
        onLoaded = builder.onLoaded;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onLoaded != null) {
                onLoaded.onUnifiedNativeAdLoaded(new FilledAd());
            }
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            onLoaded = listener;
            return this;
        }

        /**
         * Unlike Google Mobile Ads, the options are dropped and have no effect on the filled ad.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        /**
         * The listener is dropped, so onAdFailedToLoad, onAdClicked and onAdImpression never reach
         * it, which Google Mobile Ads would call; every load succeeds.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    // The ad every load answers with.
    private static class FilledAd extends UnifiedNativeAd {
        public String getHeadline() { return "Test ad"; }
        public String getBody() { return "A stand-in native ad."; }
        public String getCallToAction() { return "Install"; }
        public String getPrice() { return "Free"; }
        public String getStore() { return "Store"; }
        public Double getStarRating() { return 4.5; }
        public String getAdvertiser() { return "Advertiser"; }

        public NativeAd.Image getIcon() {
            return new NativeAd.Image() {
                public Drawable getDrawable() {
                    return new ColorDrawable(Color.rgb(0x33, 0x66, 0xcc));
                }
            };
        }
    }
}
