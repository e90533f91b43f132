/*
 * Picks and caches one IPlat for the app's distribution channel and builds it by reflection, using
 * DefaultPlat whenever the channel is unknown or building fails.
 */
package com.games.gp.sdks;

import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.plat.DefaultPlat;
import com.games.gp.sdks.plat.IPlat;

import java.util.HashMap;

public class PlatManager {
    /**
     * Maps channel ids to the class-name stem; for example "9000002" leads to
     * com.games.gp.sdks.plat.VIVOPlat.
     */
    public static HashMap<String, String> CHANNEL_PLATFORMS = new HashMap<String, String>() {
        {
            put("9000001", "OPPO");
            put("9000002", "VIVO");
            put("9000003", "HUAWEI");
        }
    };
    /**
     * Set once on the first getPlat call, so later changes to CHANNEL_PLATFORMS have no effect.
     */
    private static IPlat mPlat = null;

    public static IPlat getPlat() {
        if (mPlat != null) {
            return mPlat;
        }
        String channelId = Utils.getChannelId(AdSDKApi.GetContext());
        if (!CHANNEL_PLATFORMS.containsKey(channelId)) {
            mPlat = new DefaultPlat();
            return mPlat;
        }
        try {
            String clazzName = "com.games.gp.sdks.plat." + CHANNEL_PLATFORMS.get(channelId) + "Plat";
            // Calls the first public constructor with no arguments; any failure, such as a missing
            // class, falls through to DefaultPlat.
            mPlat = (IPlat) Class.forName(clazzName).getConstructors()[0].newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
            mPlat = new DefaultPlat();
        }
        return mPlat;
    }
}
