/*
 * Adapts the Unity Ads SDK as a singleton ad channel that serves only Video units. doInitSDK first
 * commits the GDPR consent flag into Unity metadata and then starts the SDK with one listener. The
 * listener maps each placement id back to a PushItem and forwards start, ready, finish and error
 * events to the BaseChannel callbacks. doLoadUnit makes no request of its own, so a unit becomes
 * loaded only when the SDK fires its ready event. showVideo passes the unit id to UnityAds.show,
 * and isReady asks the SDK directly.
 */
package com.games.gp.sdks.ad.channel.unity;

import android.text.TextUtils;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;

public class UnityManager extends BaseChannel {

    private static UnityManager Manager = new UnityManager();

    public static UnityManager getInstance() {
        return Manager;
    }

    private UnityManager() {
        super();
    }

    @Override
    protected void doInitSDK() {
        MetaData metaData = new MetaData(AdSDKApi.GetContext());
        boolean gdprStatus = AdSDKApi.getGDPRStatus();
        // Consent is set and committed before UnityAds.initialize runs below.
        metaData.set("gdpr.consent", gdprStatus);
        metaData.commit();

        String appId = getAppId();
        printLog(PushType.Video, " 尝试加载[" + appId + "]");
        UnityAds.initialize(getActivity(), appId, new IUnityAdsListener() {
            @Override
            public void onUnityAdsStart(String placementId) {
                PushItem item = findPushItem(PushType.Video, placementId);
                onAdDisplay(item);
            }

            @Override
            public void onUnityAdsReady(String placementId) {
                printLog(PushType.Video, "onUnityAdsReady:" + placementId);
                // Ready events can arrive for any placement the SDK knows, so only ids configured
                // for this channel in the AD or Video pools are reported as loaded; the item is
                // still looked up as a Video unit.
                ArrayList<String> unitIds = new ArrayList<>();
                unitIds.addAll(PushPoolManager.findUnits(getChannel(), PushType.AD));
                unitIds.addAll(PushPoolManager.findUnits(getChannel(), PushType.Video));
                if (unitIds.contains(placementId)) {
                    PushItem item = findPushItem(PushType.Video, placementId);
                    onAdLoaded(item);
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId,
                                         UnityAds.FinishState finishState) {
                PushItem item = findPushItem(PushType.Video, placementId);
                if (item == null) {
                    return;
                }
                // Close is reported first for every finish state, and then the outcome is reported
                // as a skip, a failure or a completion.
                onAdClose(item);
                switch (finishState) {
                    case SKIPPED:
                        onAdSkip(item);
                        break;
                    case ERROR:
                        // An ERROR finish goes through the load-failure path, with the enum name
                        // "ERROR" as its message.
                        onAdLoadFail(item,finishState.name());
                        break;
                    case COMPLETED:
                        onAdCompletion(item);
                        break;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError,
                                        String placementId) {
                PushItem item = findPushItem(PushType.Video, placementId);
                if (item == null) {
                    return;
                }
                onAdLoadFail(item,unityAdsError.name());
            }
        });

    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // Only Video units are accepted here; nothing is requested, because readiness is reported
        // later by onUnityAdsReady.
        if (item.mUnitType == PushType.Video) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public ChannelType getChannel() {
        return ChannelType.unity;
    }

    @Override
    public void reloadAd(PushItem item) {

    }

    @Override
    public void showVideo(int position, PushItem item) {
        super.showVideo(position, item);
        UnityAds.show(AdSDKApi.GetContext(), item.mUnitId);
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type) {
            case Video:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean validateParam(PushType _type) {
        // Any ad type counts as valid once an app id is configured, because the type argument is
        // ignored.
        return !TextUtils.isEmpty(getAppId());
    }

    @Override
    public boolean isReady(PushItem item) {
        switch (item.mUnitType) {
            case Video:
                // Readiness is queried from the SDK for each placement; AD and Banner units always
                // report false.
                return UnityAds.isReady(item.mUnitId);
            case AD:
                return false;
            case Banner:
                return false;
        }
        return false;
    }
}
