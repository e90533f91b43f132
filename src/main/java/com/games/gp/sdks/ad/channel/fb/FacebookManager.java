/*
 * Adapts the Facebook Audience Network SDK's interstitial, rewarded video, banner and native
 * formats to the BaseChannel contract, through one shared instance. doLoadUnit builds the SDK
 * object for a unit and attaches a listener that forwards SDK events to the base-class callbacks.
 * Interstitial and video objects are kept with setAdView, while banner and native views are kept
 * in BannerManager and NativeManager, keyed by unit id. Loads are posted as typed messages to a
 * main-looper Handler, which looks the stored object up by unit id and calls loadAd on the main
 * thread. isReady then reads either the SDK's loaded flag or the status flags the listeners write
 * into the banner and native managers.
 */
package com.games.gp.sdks.ad.channel.fb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.List;

/**
 * Eagerly created singleton; the private constructor leaves getInstance as the only way to reach
 * it.
 */
public class FacebookManager extends BaseChannel {
    /**
     * Message codes read by GetSelfHandler; MSG_RELOAD_NATIVE carries the whole PushItem in
     * Message.obj, while the other codes carry the unit id string.
     */
    private final static int MSG_LOAD_AD = 1;
    private final static int MSG_LOAD_BANNER = 2;
    private final static int MSG_LOAD_VIDEO = 4;
    private final static int MSG_LOAD_NATIVE = 5;
    private final static int MSG_RELOAD_NATIVE = 6;
    private static FacebookManager _instance = new FacebookManager();
    /**
     * Built on first use by GetSelfHandler and reused for every later message and delayed
     * runnable.
     */
    private Handler mHandler = null;

    public static FacebookManager getInstance() {
        return _instance;
    }

    private FacebookManager() {
    }

    @Override
    protected void doInitSDK() {

    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        PushType unitType = item.mUnitType;
        switch (unitType) {
            case AD:
                createAd(item);
                return true;
            case Video:
                createVideo(item);
                return true;
            case Banner:
                createBanner(item);
                return true;
            case Native:
                createNative(item);
                return true;
        }
        return false;
    }

    /**
     * Registers the rewarded ad under (Video, unitId) before any load is posted, because
     * MSG_LOAD_VIDEO finds the object only through getAdView with that key.
     */
    private void createVideo(final PushItem item) {
        RewardedVideoAd videoAd = new RewardedVideoAd(getActivity(), item.mUnitId);
        setAdView(PushType.Video, item.mUnitId, videoAd);
        // Create listeners for the ad object
        RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // An empty-inventory response is reported separately from other failures; every
                // other error is passed on as its numeric code turned into text.
                if (AdError.NO_FILL.getErrorCode() == error.getErrorCode()) {
                    onAdNoFill(item);
                } else {
                    onAdLoadFail(item, "" + error.getErrorCode());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The qualified super call is needed because inside the anonymous listener the
                // name onAdLoaded resolves to the listener's own onAdLoaded(Ad), which does not
                // take a PushItem.
                FacebookManager.super.onAdLoaded(item);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // For rewarded video, the SDK's impression callback is what reports the ad as
                // displayed.
                onAdDisplay(item);
            }

            @Override
            public void onRewardedVideoCompleted() {
                // The video has been played to the end
                onAdCompletion(item);
            }

            @Override
            public void onRewardedVideoClosed() {
                // Close is reported first, then the next load is posted one second later on the
                // main-thread handler, where the Runnable goes through dispatchMessage.
                onAdClose(item);
                GetSelfHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadAd(item);
                    }
                },1000);
            }
        };
        videoAd.setAdListener(adListener);
        reloadAd(item);
    }

    private void createAd(final PushItem item) {
        // Unlike video and native, the interstitial is created with AdSDKApi.GetContext() rather
        // than the activity.
        InterstitialAd ad = new InterstitialAd(AdSDKApi.GetContext(), item.mUnitId);
        setAdView(PushType.AD, item.mUnitId, ad);

        // Set an ad listener to get notifications when this ad is loaded or fails to load.
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                onAdDisplay(item);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The interstitial listener has no completion callback, so dismissal reports both
                // close and completion, then starts the next load right away so a fresh ad can be
                // ready for the next showAd.
                onAdClose(item);
                onAdCompletion(item);
                reloadAd(item);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (AdError.NO_FILL.getErrorCode() == adError.getErrorCode()) {
                    onAdNoFill(item);
                } else {
                    onAdLoadFail(item, "" + adError.getErrorCode());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                FacebookManager.super.onAdLoaded(item);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        ad.setAdListener(listener);
        reloadAd(item);
    }

    /**
     * Returns the view so that showBanner can attach a banner it had to create on demand.
     */
    private AdView createBanner(final PushItem item) {
        // Create an ad view with a 50dp height
        AdSize bannerSize = AdSize.BANNER_HEIGHT_50;
        final AdView adView = new AdView(AdSDKApi.GetContext(), item.mUnitId, bannerSize);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Failures report the SDK's message text rather than a code, and clearing the
                // status makes isReady return false for this banner.
                onAdLoadFail(item, adError.getErrorMessage());
                BannerManager.setBannerStatus(item.mUnitId, false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                FacebookManager.super.onAdLoaded(item);
                // Asks for a fresh layout pass so a banner that is already attached resizes to the
                // loaded content.
                adView.forceLayout();
                BannerManager.setBannerStatus(item.mUnitId, true);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Banner impressions are only logged; no display callback is sent.
                printLog(PushType.Banner, "onAdImpression:" + ad.getPlacementId());
            }
        };
        adView.setAdListener(adListener);

        // Initiate a request to load an ad.
        BannerManager.setBannerView(item.mUnitId, adView);
        // The first banner load is called directly, not posted to the handler.
        adView.loadAd();
        return adView;
    }

    /**
     * Inflates the layout named "fb_native_ad_unit" by resource name and ties a new NativeAd to
     * that view; the load itself is posted, not called here.
     */
    private View createNative(final PushItem item) {
        final String unitId = item.mUnitId;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The AdChoices container may be absent from the layout; the listener checks it for null
        // before use.
        final View adView = inflater.inflate(Utils.getId(getActivity(), "fb_native_ad_unit", "layout"), null, false);

        // Add the AdChoices icon
        final LinearLayout adChoicesContainer = adView.findViewById(Utils.getId(getActivity(), "ad_choices_container", "id"));

        final NativeAd nativeAd = new NativeAd(getActivity(), item.mUnitId);
        // Set a listener to get notified on changes or when the user interact with the ad.
        final NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                onAdLoadFail(item, adError.getErrorMessage());
                // A failed load marks the native unit as not ready, which isReady reads.
                NativeManager.setNativeStatus(unitId, false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The status is set before the instance check, so a callback from any NativeAd
                // still marks this unit as loaded.
                FacebookManager.super.onAdLoaded(item);
                NativeManager.setNativeStatus(unitId, true);

                // Compares by identity; a callback for an ad other than the one created in this
                // call leaves the view untouched.
                if (nativeAd != ad) {
                    // Ignore callbacks for a different ad instance
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                // Add the AdChoices view into its container.
                if (adChoicesContainer != null && adChoicesContainer.getChildCount() == 0) {
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }

                inflateNativeAd(nativeAd, adView, getActivity());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeAd.setAdListener(listener);

        // Initiate a request to load an ad.
        NativeManager.setNativeView(item.mUnitId, adView);
        // The tag is how MSG_LOAD_NATIVE gets from the stored view back to its NativeAd.
        adView.setTag(nativeAd);
        // The load is posted with the unit id, and the handler uses it to look up the view
        // registered just above.
        Message msg = new Message();
        msg.what = MSG_LOAD_NATIVE;
        msg.obj = item.mUnitId;
        GetSelfHandler().sendMessage(msg);
        return adView;
    }

    /**
     * Fills the inflated layout from the ad's metadata, then binds the icon, media and
     * call-to-action views as clickable; the layout is expected to hold every id looked up here,
     * found by resource name through Utils.getId.
     */
    private void inflateNativeAd(NativeAd nativeAd, View adView, Context context) {
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(Utils.getId(context, "native_ad_icon", "id"));
        TextView nativeAdTitle = adView.findViewById(Utils.getId(context, "native_ad_title", "id"));
        TextView nativeAdBody = adView.findViewById(Utils.getId(context, "native_ad_body", "id"));
        MediaView nativeAdMedia = adView.findViewById(Utils.getId(context, "native_ad_media", "id"));
        TextView sponsoredLabel = adView.findViewById(Utils.getId(context, "native_ad_sponsored_label", "id"));
        TextView nativeAdSocialContext = adView.findViewById(Utils.getId(context, "native_ad_social_context", "id"));
        Button nativeAdCallToAction = adView.findViewById(Utils.getId(context, "native_ad_call_to_action", "id"));

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE, rather than GONE, keeps the button's space so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the clickable views for interaction.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        // Optional: tag views
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    @Override
    public void reloadAd(PushItem item) {
        if (!PushPoolManager.checkCanLoadUnit(item)) {
            return;
        }
        Message msg = new Message();
        msg.obj = item.mUnitId;
        PushType unitType = item.mUnitType;
        switch (unitType) {
            case AD:
                msg.what = MSG_LOAD_AD;
                break;
            case Video:
                msg.what = MSG_LOAD_VIDEO;
                break;
            case Banner:
                msg.what = MSG_LOAD_BANNER;
                break;
            case Native: {
                NativeManager.setNativeStatus(item.mUnitId, false);
                View nativeView = NativeManager.getNativeView(item.mUnitId);
                if (nativeView != null) {
                    ViewGroup vg = (ViewGroup) nativeView.getParent();
                    if (vg != null) {
                        // removeAllViews clears every child of the parent container, not only the
                        // native view.
                        vg.removeAllViews();
                    }
                }
                // Dropping the stored view makes isReady return false until createNative registers
                // a new one.
                NativeManager.setNativeView(item.mUnitId, null);
                msg.what = MSG_RELOAD_NATIVE;
                // The native reload carries the PushItem instead of the unit id, because
                // createNative needs the full item.
                msg.obj = item;
            }
            break;
        }
        // For a type outside the four cases, msg.what stays 0, and the handler's switch matches
        // nothing.
        GetSelfHandler().sendMessage(msg);
    }

    @Override
    public void showAd(int position, PushItem item) {
        super.showAd(position, item);
        InterstitialAd adView = (InterstitialAd) getAdView(PushType.AD, item.mUnitId);
        if (adView == null) {
            onCacheError(PushType.AD, item);
            return;
        }
        adView.show();
    }

    @Override
    public void showVideo(int position, PushItem item) {
        super.showVideo(position, item);
        RewardedVideoAd videoAd = (RewardedVideoAd) getAdView(PushType.Video, item.mUnitId);
        if (videoAd == null) {
            onCacheError(PushType.Video, item);
            return;
        }
        videoAd.show();
    }

    @Override
    protected void showBanner(int position, PushItem item) {
        super.showBanner(position, item);
        AdView adView = (AdView) BannerManager.getBannerView(item.mUnitId);
        if (adView == null) {
            adView = createBanner(item);
        }
        if (adView.getParent() == null) {
            BannerManager.addBannerView(adView, item);
            adView.forceLayout();
        }
    }

    /**
     * The handler overrides dispatchMessage rather than handleMessage. The final
     * super.dispatchMessage is what runs posted Runnables such as the delayed video reload, whose
     * what is 0 and so skips the switch.
     */
    private Handler GetSelfHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    String instanceKey = "";
                    switch (msg.what) {
                        case MSG_LOAD_AD: {
                            // For every code except MSG_RELOAD_NATIVE, obj is the unit id, and
                            // toString turns it back into the lookup key.
                            instanceKey = msg.obj.toString();
                            InterstitialAd interstitialAd = (InterstitialAd) getAdView(PushType.AD, instanceKey);
                            // If the unit's object has already been removed, the message is
                            // dropped without loading.
                            if (interstitialAd == null) {
                                return;
                            }
                            interstitialAd.loadAd();
                        }
                        break;
                        case MSG_LOAD_BANNER: {
                            instanceKey = msg.obj.toString();
                            // Banners are looked up in BannerManager, not through getAdView,
                            // because createBanner stores them only there.
                            AdView adView = (AdView) BannerManager.getBannerView(instanceKey);
                            if (adView != null) {
                                adView.loadAd();
                            }
                        }
                        break;
                        case MSG_LOAD_VIDEO: {
                            instanceKey = msg.obj.toString();
                            RewardedVideoAd videoAd = (RewardedVideoAd) getAdView(PushType.Video, instanceKey);
                            if (videoAd == null) {
                                return;
                            }
                            videoAd.loadAd();
                        }
                        break;
                        case MSG_LOAD_NATIVE: {
                            instanceKey = msg.obj.toString();
                            View nativeView = NativeManager.getNativeView(instanceKey);
                            if (nativeView == null) {
                                return;
                            }
                            // Reads back the NativeAd that createNative attached as the view's
                            // tag.
                            NativeAd nativeAd = (NativeAd) nativeView.getTag();
                            if (nativeAd == null) {
                                return;
                            }
                            nativeAd.loadAd();
                        }
                        break;
                        case MSG_RELOAD_NATIVE: {
                            // This code alone carries the PushItem itself, set by reloadAd.
                            PushItem item = (PushItem) msg.obj;
                            if (item == null) {
                                return;
                            }
                            // Builds a new view and NativeAd and posts MSG_LOAD_NATIVE for them,
                            // so the actual load runs in a later message.
                            createNative(item);
                        }
                        break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.facebook;
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type) {
            case AD:
                return true;
            case Video:
                return true;
            case Banner:
                return true;
            case Native:
                return true;
        }
        return false;
    }

    @Override
    public boolean validateParam(PushType _type) {
        // The ad type is ignored; the result depends only on whether the package named here is
        // installed, as checked by Tools.isInstall.
        return Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana");
    }

    @Override
    public boolean isReady(PushItem item) {
        PushType unitType = item.mUnitType;
        switch (unitType) {
            case AD: {
                InterstitialAd interstitialAd = (InterstitialAd) getAdView(unitType, item.mUnitId);
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return false;
                }
            }
            return true;
            case Video: {
                RewardedVideoAd videoAd = (RewardedVideoAd) getAdView(unitType, item.mUnitId);
                if (videoAd == null || !videoAd.isAdLoaded()) {
                    return false;
                }
            }
            return true;
            case Banner: {
                View bannerView = BannerManager.getBannerView(item.mUnitId);
                boolean isReady = BannerManager.getBannerStatus(item.mUnitId);
                if (bannerView == null || !isReady) {
                    return false;
                }
            }
            return true;
            case Native:
                View nativeView = NativeManager.getNativeView(item.mUnitId);
                if (nativeView == null) {
                    return false;
                }
                if (!NativeManager.getNativeStatus(item.mUnitId)) {
                    return false;
                }
                return true;
        }
        return false;
    }
}
