package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

/**
 * A channel's app id and key, from the ad configuration.
 */
public class PushChannelItem {
    /**
     * The channel that the id and key below belong to.
     */
    public ChannelType mChannel;
    public String mAppId;
    public String mAppKey;
}
