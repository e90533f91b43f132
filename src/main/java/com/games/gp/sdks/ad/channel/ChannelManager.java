/*
 * Maps each ChannelType to its network manager's singleton, so ChannelType.Manager() and other
 * callers get the same instance per network.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.mobigame.MobiGameManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;

public class ChannelManager {

    /**
     * The channel's singleton; null only for Null.
     */
    public static BaseChannel getChannel(ChannelType type) {
        // Switching on a null type throws a NullPointerException, since Java dereferences the
        // enum.
        switch (type) {
            case admob:
                return AdMobManager.getInstance();
            case facebook:
                return FacebookManager.getInstance();
            case unity:
                return UnityManager.getInstance();
            case vungle:
                return VungleManager.getInstance();
            case gmg:
                return MobiGameManager.getInstance();
            // Null lands here and gives null, so callers must check the result.
            default:
                return null;
        }
    }
}
