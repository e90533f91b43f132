/*
 * Singleton that passes each play outcome from a channel to AdController and then to the ad log,
 * with the channel, type and position. A completion is logged with the message "1"; an error logs
 * the channel's own message.
 */
package com.games.gp.sdks.ad.inf;

import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;

/**
 * Channels report play results here: they go to AdController and to the ad log.
 */
public class ADCallBack {

    private static ADCallBack instance = null;

    public static ADCallBack getInstance() {
        if (instance == null) {
            instance = new ADCallBack();
        }
        return instance;
    }

    private ADCallBack() {
    }

    public void onPlayCompletion(ChannelType channel, PushType type, int position) {
        AdController.getInstance().OnPlaySuccess(type, position);
        AdLogManager.sendADPlayResultLog(channel, type, position, "1");
    }

    public void onPlayError(ChannelType channel, PushType type, String message, int position) {
        AdController.getInstance().OnPlayFailed(type, position);
        AdLogManager.sendADPlayResultLog(channel, type, position, message);
    }
}
