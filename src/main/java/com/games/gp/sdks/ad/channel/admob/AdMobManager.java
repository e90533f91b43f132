/*
 * Connects the Google Mobile Ads SDK to the ad-channel framework for four kinds of unit:
 * interstitial, rewarded video, banner and native. doInitSDK sets GDPR consent and initializes the
 * SDK. doLoadUnit then builds the ad object for a PushItem, stores it by unit id (through
 * setAdView or the banner and native registries) and routes SDK callbacks to BaseChannel hooks
 * such as onAdLoaded, onAdNoFill and onAdClose. Loads are queued as messages that carry only the
 * unit id, and a main-looper Handler looks the object up again before it calls loadAd. isReady and
 * the show methods read the same registries, and close callbacks call reloadAd to queue the next
 * load.
 */
package com.games.gp.sdks.ad.channel.admob;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobManager extends BaseChannel {
    /**
     * The single instance is created eagerly when the class loads, and the private constructor
     * stops any other instance from being made.
     */
    private static AdMobManager _instance = new AdMobManager();
    /**
     * These what-codes tell the load handler which registry to search for the unit id carried in
     * msg.obj.
     */
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_VIDEO = 2;
    private static final int MSG_LOAD_BANNER = 4;
    private static final int MSG_LOAD_NATIVE = 5;
    /**
     * Created lazily by getSelfHandler on first use and reused afterwards, so every queued load
     * runs on the main looper.
     */
    private Handler mHandler = null;

    private AdMobManager() {
    }

    public static AdMobManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
        // Consent is recorded before MobileAds.initialize so it already applies when the SDK
        // starts. An app id of exactly "" stops initialization here.
        String admobId = getAppId();
        printLog(PushType.Null, "admobId == " + admobId);

        if ("".equals(admobId)){
            return;
        }
        // The GDPR flag decides both the stored consent status here and, in getRequest, whether
        // each request carries the non-personalized extra.
        if (AdSDKApi.getGDPRStatus()) {
            ConsentInformation.getInstance(AdSDKApi.GetContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
        } else {
            ConsentInformation.getInstance(AdSDKApi.GetContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }

        MobileAds.initialize(AdSDKApi.GetContext(), admobId);
    }

    @Override
    protected boolean doLoadUnit(final PushItem item) {
        // Returns true for the four kinds this channel builds and false for any other unit type.
        // Creating the object is enough here, because each create method either queues its own
        // load or starts it directly.
        switch (item.mUnitType) {
            case AD:
                createAd(item);
                break;
            case Video:
                createVideo(item);
                break;
            case Banner:
                createBanner(item);
                break;
            case Native:
                createNative(item);
                break;
            default:
                return false;
        }
        return true;
    }

    private void createVideo(final PushItem item) {
        // A new RewardedAd is built on every call, including the one from reloadAd after a close,
        // so each load and show uses a fresh object stored under the unit id.
        final RewardedAd video = new RewardedAd(getActivity(), item.mUnitId);
        setAdView(PushType.Video, item.mUnitId, video);
        final RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                onAdLoaded(item);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // 3 is the SDK's no-fill code (AdRequest.ERROR_CODE_NO_FILL), so an empty
                // inventory goes to onAdNoFill and every other code goes to onAdLoadFail as a
                // string, for example 2 becomes "2".
                if (errorCode == 3) {
                    onAdNoFill(item);
                } else {
                    onAdLoadFail(item, errorCode + "");
                }
            }
        };
        // The load callback is stored beside the ad so the handler can pass it to loadAd
        setAdView(PushType.Video, item.mUnitId + "_callback", adLoadCallback);

        // The load is posted rather than called directly, so it always runs later on the main
        // looper, after both the ad and its callback have been stored.
        Message msg = new Message();
        msg.what = MSG_LOAD_VIDEO;
        msg.obj = item.mUnitId;
        getSelfHandler().sendMessage(msg);
    }

    private void createAd(final PushItem item) {
        // One InterstitialAd per unit id, stored before the listener is set. The same object is
        // reloaded after each close, and a new one is not built.
        final InterstitialAd ad = new InterstitialAd(AdSDKApi.GetContext());
        setAdView(PushType.AD, item.mUnitId, ad);
        ad.setAdUnitId(item.mUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdMobManager.this.onAdLoaded(item);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (errorCode == 3) {
                    onAdNoFill(item);
                } else {
                    onAdLoadFail(item, errorCode + "");
                }
            }

            @Override
            public void onAdOpened() {
                onAdDisplay(item);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // A closed interstitial counts as both a close and a completion, and reloadAd then
                // queues the next load on this same object.
                onAdClose(item);
                onAdCompletion(item);
                reloadAd(item);
            }
        });

        // The first load goes through reloadAd, so when PushPoolManager.checkCanLoadUnit refuses
        // the unit, the interstitial is created and stored but not loaded.
        reloadAd(item);
    }

    private AdView createBanner(final PushItem item) {
        // Unlike the other kinds, the banner's load is started directly at the end of this method.
        // Both doLoadUnit and showBanner (when no banner is registered) call this method.
        AdView banner = new AdView(getActivity());
        banner.setAdUnitId(item.mUnitId);
        banner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // The explicit super call is needed inside the AdListener, where an unqualified
                // onAdLoaded would resolve to the listener's own method. The status flag set next
                // is what isReady checks for banners.
                AdMobManager.super.onAdLoaded(item);
                BannerManager.setBannerStatus(item.mUnitId, true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                if (errorCode == 3) {
                    onAdNoFill(item);
                } else {
                    onAdLoadFail(item, errorCode + "");
                }
                // A failure clears the status, so isReady reports the banner as not ready even
                // though the view stays registered.
                BannerManager.setBannerStatus(item.mUnitId, false);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdImpression() {
                printLog(PushType.Banner, "onAdImpression");
            }
        });
        // FULL_WIDTH makes the banner as wide as the screen, with a fixed height of 50 dp.
        final AdSize adSize = new AdSize(AdSize.FULL_WIDTH, 50);
        banner.setAdSize(adSize);
        final AdRequest adRequest = getRequest();
        banner.loadAd(adRequest);
        // Registering the view lets isReady, showBanner and the MSG_LOAD_BANNER handler find this
        // banner later by unit id.
        BannerManager.setBannerView(item.mUnitId, banner);

        return banner;
    }

    private void createNative(final PushItem item){

        // The native layout is inflated once per unit from the resource named
        // "admob_native_ad_unit". The same view is repopulated on each later load.
        final UnifiedNativeAdView adView = (UnifiedNativeAdView)getActivity().getLayoutInflater().inflate(
                Utils.getId(getActivity(),
                        "admob_native_ad_unit", "layout"), null);

        // The ad the view shows now, destroyed when a reload replaces it.
        final UnifiedNativeAd[] shownAd = {null};
        final AdLoader.Builder builder = new AdLoader.Builder(getActivity(), item.mUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                onAdLoaded(item);
                NativeManager.setNativeStatus(item.mUnitId, true);
                if(adView == null){
                    return;
                }
                // The one-element array lets the anonymous listener swap the current ad. The
                // previous ad is destroyed before the new one replaces it, so only the latest ad
                // stays bound to the view.
                if(shownAd[0] != null){
                    shownAd[0].destroy();
                }
                shownAd[0] = unifiedNativeAd;
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
            }
        });

        // The video options are built with the SDK defaults and passed on only through the native
        // ad options.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // This failure listener sends every error code, including no-fill, to onAdLoadFail and
        // clears the native status that isReady reads.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                onAdLoadFail(item, errorCode + "");
                NativeManager.setNativeStatus(item.mUnitId, false);
            }
        }).build();

        NativeManager.setNativeView(item.mUnitId, adView);
        // The loader is kept in the view's tag so the handler can start loading later
        adView.setTag(adLoader);

        // The view must be registered and tagged before this message is posted, because the
        // handler finds the loader through the registered view's tag.
        Message msg = new Message();
        msg.what = MSG_LOAD_NATIVE;
        msg.obj = item.mUnitId;
        getSelfHandler().sendMessage(msg);
    }

    @Override
    public boolean validateParam(PushType _type) {
        // Looking the class up by name checks that the Mobile Ads SDK is on the runtime classpath.
        // Catching Throwable also covers class-linkage errors, which then show a test toast and
        // fail validation.
        try{
            Class.forName("com.google.android.gms.ads.MobileAds");
        }catch (Throwable e){
            Utils.tryShowTestToast("admob配置错误，请检查");
            return false;
        }

        // Both a null and an empty app id fail validation.
        if (TextUtils.isEmpty(getAppId())) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isReady(PushItem item){
        // Interstitials and videos are ready only when their SDK object reports isLoaded().
        // Banners and native views are ready when a view is registered and its status flag, set by
        // the load listeners, is true.
        switch (item.mUnitType) {
            case AD: {
                InterstitialAd ad = (InterstitialAd) getAdView(item.mUnitType, item.mUnitId);
                if (ad == null || !ad.isLoaded()) {
                    return false;
                }
            }
            break;
            case Video: {
                RewardedAd video = (RewardedAd) getAdView(item.mUnitType, item.mUnitId);
                if (video == null || !video.isLoaded()) {
                    return false;
                }
            }
            break;
            case Banner:{
                View banner = BannerManager.getBannerView(item.mUnitId);
                boolean bannerStatus = BannerManager.getBannerStatus(item.mUnitId);
                if(banner == null || !bannerStatus){
                    return false;
                }
            }
            break;
            case Native:{
                UnifiedNativeAdView adView = (UnifiedNativeAdView)NativeManager.getNativeView(item.mUnitId);
                if(adView == null || !NativeManager.getNativeStatus(item.mUnitId)){
                    return false;
                }
            }
            break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean hasAdType(PushType type) {
        // Returns true only for the four kinds that doLoadUnit builds, and false for every other
        // type.
        switch (type) {
            case AD:
            case Video:
            case Banner:
            case Native:
                return true;
        }
        return false;
    }

    @Override
    public void reloadAd(PushItem item) {
        // When the pool refuses the unit, nothing is queued and the current ad object stays as it
        // is.
        if (!PushPoolManager.checkCanLoadUnit(item)) {
            return;
        }

        Message msg = new Message();
        msg.obj = item.mUnitId;
        switch (item.mUnitType) {
            case AD:
                msg.what = MSG_LOAD_AD;
                getSelfHandler().sendMessage(msg);
                break;
            case Banner:
                msg.what = MSG_LOAD_BANNER;
                getSelfHandler().sendMessage(msg);
                break;
            case Video:
                // Video does not post a message here: createVideo builds a new RewardedAd and
                // callback, then queues MSG_LOAD_VIDEO itself.
                createVideo(item);
                break;
            case Native:
                msg.what = MSG_LOAD_NATIVE;
                getSelfHandler().sendMessage(msg);
                break;
        }
    }

    @Override
    public void showVideo(int index, final PushItem item) {
        // When no RewardedAd is stored, onCacheError is reported instead, and nothing is shown.
        super.showVideo(index, item);
        RewardedAd video = (RewardedAd) getAdView(PushType.Video, item.mUnitId);
        if (video == null) {
            onCacheError(PushType.Video, item);
            return;
        }
        // The flag is cleared before each show. The reward callback sets it, and the close
        // callback reads it to tell a finished video from a skipped one.
        item.playCompleteFlags = false;
        video.show(getActivity(), new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                Logger.i("onRewardedAdOpened");
                onAdDisplay(item);
            }

            @Override
            public void onRewardedAdClosed() {
                Logger.i("onRewardedAdClosed");
                onAdClose(item);
                // For example, when the user closes before onUserEarnedReward fires, the flag is
                // still false and the play is reported as a skip. A close after the reward reports
                // only the close.
                if(!item.playCompleteFlags){
                    onAdSkip(item);
                }
                reloadAd(item);
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                Logger.i("onUserEarnedReward:" + reward.getAmount());
                item.playCompleteFlags = true;
                onAdCompletion(item);
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                Logger.i("onRewardedAdFailedToShow:" + errorCode);
                // A failure to show is reported through the load-failure hook with the error code
                // as a string. No reload is queued on this path.
                onAdLoadFail(item, errorCode + "");
            }
        });
    }

    @Override
    public void showAd(int index, PushItem item) {
        super.showAd(index, item);

        // A missing interstitial reports onCacheError. An interstitial that is stored but not yet
        // loaded is not shown, and no callback follows.
        InterstitialAd ad = (InterstitialAd) getAdView(PushType.AD, item.mUnitId);
        if (ad == null) {
            onCacheError(PushType.AD, item);
            return;
        }

        if (ad.isLoaded()) {
            ad.show();
        }
    }

    @Override
    protected void showBanner(int index, final PushItem item) {
        super.showBanner(index, item);

        // When no banner is registered yet, one is created and loaded first, then added to the
        // screen at once.
        AdView banner = (AdView)BannerManager.getBannerView(item.mUnitId);
        if(banner == null){
            banner = createBanner(item);
        }

        // The view is added only while it has no parent, because Android rejects adding a view
        // that already has one, and repeated shows would otherwise fail.
        if(banner.getParent() == null) {
            BannerManager.addBannerView(banner, item);
            banner.requestFocus();
        }
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.admob;
    }

    /**
     * Without a personalized GDPR consent, every request asks for non-personalized ads ("npa").
     */
    private AdRequest getRequest() {
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (!AdSDKApi.getGDPRStatus()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }



    /**
     * Lazily creates one Handler on the main looper and returns it. Every case handles a message
     * whose obj is a unit id, looks up the stored object and returns quietly when it is missing.
     */
    private Handler getSelfHandler(){
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_AD: {
                            String id = msg.obj.toString();
                            InterstitialAd ad = (InterstitialAd) getAdView(PushType.AD, id);
                            if (ad == null) {
                                return;
                            }
                            ad.loadAd(getRequest());
                        }
                        break;
                        case MSG_LOAD_VIDEO: {
                            String id = msg.obj.toString();
                            RewardedAd rewardedAd = (RewardedAd) getAdView(PushType.Video, id);
                            if (rewardedAd == null) {
                                return;
                            }
                            // The load callback stored by createVideo under the unit id plus
                            // "_callback" is passed here with the request.
                            rewardedAd.loadAd(getRequest(),
                                    (RewardedAdLoadCallback) getAdView(PushType.Video, id + "_callback"));
                        }
                        break;
                        case MSG_LOAD_BANNER:{
                            String id = msg.obj.toString();
                            final AdView bannerView = (AdView)BannerManager.getBannerView(id);
                            if(bannerView != null){
                                bannerView.loadAd(getRequest());
                            }
                        }
                        break;
                        case MSG_LOAD_NATIVE:{
                            String id = msg.obj.toString();
                            UnifiedNativeAdView adView = (UnifiedNativeAdView)NativeManager.getNativeView(id);
                            if(adView == null){
                                return;
                            }
                            // The AdLoader stored in the view's tag by createNative is reused, so
                            // each reload issues a new request through the same loader.
                            AdLoader adLoader = (AdLoader) adView.getTag();
                            if(adLoader == null){
                                return;
                            }
                            adLoader.loadAd(getRequest());
                        }
                        break;
                    }
                    // Unknown what-codes fall straight through to the default dispatch.
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;

    }

    /**
     * Finds each asset view by resource name through Utils.getId and registers it with the
     * UnifiedNativeAdView, then fills it from the ad. Views must be registered before setNativeAd,
     * which is called last.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        MediaView mediaView = (MediaView)adView.findViewById(Utils.getId(getActivity(),
                "native_ad_media", "id"));
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(Utils.getId(getActivity(),
                "ad_headline", "id")));
        adView.setBodyView(adView.findViewById(Utils.getId(getActivity(),
                "ad_body", "id")));
        adView.setCallToActionView(adView.findViewById(Utils.getId(getActivity(),
                "ad_call_to_action", "id")));
        adView.setIconView(adView.findViewById(Utils.getId(getActivity(),
                "ad_app_icon", "id")));
        adView.setPriceView(adView.findViewById(Utils.getId(getActivity(),
                "ad_price", "id")));
        adView.setStarRatingView(adView.findViewById(Utils.getId(getActivity(),
                "ad_stars", "id")));
        adView.setStoreView(adView.findViewById(Utils.getId(getActivity(),
                "ad_store", "id")));
        adView.setAdvertiserView(adView.findViewById(Utils.getId(getActivity(),
                "ad_advertiser", "id")));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        Logger.e("nativeAd.getBody()=" + nativeAd.getBody());
        if (nativeAd.getBody() == null) {
            // Missing text assets are made INVISIBLE, so they keep their space and the layout does
            // not shift between ads.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        Logger.e("nativeAd.getCallToAction()=" + nativeAd.getCallToAction());
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        Logger.e("nativeAd.getIcon()=" + nativeAd.getIcon());
        if (nativeAd.getIcon() == null) {
            // A missing icon uses GONE, so unlike the text assets it gives up its space in the
            // layout.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        Logger.e("nativeAd.getPrice()=" + nativeAd.getPrice());
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        Logger.e("nativeAd.getStore()=" + nativeAd.getStore());
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        Logger.e("nativeAd.getStarRating()=" + nativeAd.getStarRating());
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        Logger.e("nativeAd.getAdvertiser()=" + nativeAd.getAdvertiser());
        // Each optional asset sets its visibility on both paths, because the view is reused across
        // reloads and an asset hidden for one ad must show again for the next.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }
}
