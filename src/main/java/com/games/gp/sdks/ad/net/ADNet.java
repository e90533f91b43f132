/*
 * Makes three blocking requests to the ad server through HttpClientUtil.postString. Each sends a
 * JSON object under the form field "data" and returns the reply text unparsed. Any exception is
 * logged and gives "" instead, so callers check for "" rather than catching. The config request
 * sends app id, channel id and app version code; the result log sends channel, type code, position
 * and message; the exit-data request sends only the app id.
 */
package com.games.gp.sdks.ad.net;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;

import org.json.JSONObject;

/**
 * The ad server calls. Blocking: call from a worker thread.
 */
public class ADNet {

    private static final String HOST = "https://api.game-service.example";
    private static final String URL_AD_CONFIG = HOST + "/ad/getAdConfig";
    private static final String URL_AD_RESULT = HOST + "/ad/sendAdResult";
    private static final String URL_EXIT_DATA = HOST + "/ad/getExitData";

    private static ADNet instance = null;

    public static ADNet getInstance() {
        if (instance == null) {
            instance = new ADNet();
        }
        return instance;
    }

    private ADNet() {
    }

    /**
     * The ad configuration reply as it came; "" when the request fails.
     */
    public String LoadServerAdConfig() {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", GPSDK.getAppId());
            params.put("channel_id", GPSDK.getChannelId());
            // The version code is read through AdSDKApi's context, so a missing context surfaces
            // here as an exception and a "" result.
            params.put("version_code", Utils.getVersionCode(AdSDKApi.GetContext()));
            return HttpClientUtil.postString(URL_AD_CONFIG, "data", params);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    /**
     * 广告日志. Not sent while AdSDKApi.isSendLog is false.
     */
    public String SendAdResult(String channel, PushType type, int position, String message) {
        // With logging off, "" is returned without any network call, the same value a failed send
        // gives.
        if (!AdSDKApi.isSendLog) {
            return "";
        }
        try {
            JSONObject params = new JSONObject();
            params.put("channel", channel);
            // The numeric PushType code is sent, not the enum name.
            params.put("type", type.value);
            params.put("position", position);
            params.put("message", message);
            return HttpClientUtil.postString(URL_AD_RESULT, "data", params);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    /**
     * 退出推广数据
     */
    public String GetExitData() {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", GPSDK.getAppId());
            return HttpClientUtil.postString(URL_EXIT_DATA, "data", params);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }
}
