/*
 * Reports ad lifecycle events (init start, init result, display, play result and errors) to the ad
 * server through ADNet. Each server report runs on a new thread, so the caller does not wait for
 * the network. Play results are also sent to Firebase Analytics and as Facebook events on the
 * caller's thread.
 */
package com.games.gp.sdks.ad.biz;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.share.FacebookShareManager;

public class AdLogManager {


    /**
     * An init start is reported with position -1 and the message "init".
     */
    public static void sendStartADInitLog(final ChannelType channel, final PushType type)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ADNet.getInstance().SendAdResult(channel.getName(), type, -1, "init");
            }
        }).start();

    }

    public static void sendADInitResultLog(final ChannelType channel, final PushType type, final boolean result)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message becomes "init_success" or "init_fail".
                ADNet.getInstance().SendAdResult(channel.getName(), type, -1, "init_" + (result ? "success" : "fail"));
            }
        }).start();

    }
    public static void sendADDisplayLog(final ChannelType channel, final PushType type, final int position)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A display is reported with the readable type name as its message, such as
                // "Video".
                ADNet.getInstance().SendAdResult(channel.getName(), type, position, getTypeName(type));
            }
        }).start();
    }

    public static void sendADPlayResultLog(final ChannelType channel, final PushType type, final int position, final String message)
    {
        // Only a message that trims to "1" counts as success; anything else, including null, is a
        // failure. A Video success sends "VideoPlaySuccess_" plus the channel name.
        if(message != null && "1".equals(message.trim()))
        {
            FirebaseAnalystics.Send(getTypeName(type)+"PlaySuccess_" + channel.getName(), "");
            FacebookShareManager.sendEvent(getTypeName(type)+"PlaySuccess", channel.getName());
        }else {

            FirebaseAnalystics.Send(getTypeName(type)+"PlayFail_" + channel.getName(), "");
            FacebookShareManager.sendEvent(getTypeName(type) + "PlayFail", channel.getName());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null message is sent as the text "null".
                ADNet.getInstance().SendAdResult(channel.getName(), type, position, message == null ? "null" : message);
            }
        }).start();
    }

    public static void sendADErrorLog(final ChannelType channel, final PushType type, final String message)
    {
        // Errors reuse the play-result path with position 0, so any message other than "1" is
        // counted as a play failure.
        sendADPlayResultLog(channel, type, 0, message);
    }

    public static void sendNotAdLog(final String channelType, final int positon, final String message)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The channel is passed as a raw string, and the type is always PushType.Null.
                ADNet.getInstance().SendAdResult(channelType, PushType.Null, positon, message);
            }
        }).start();
    }

    /**
     * Maps the four unit types to event name prefixes; any other type falls back to its enum name,
     * so PushType.Null gives "Null".
     */
    private static String getTypeName(PushType type)
    {
        switch(type)
        {
            case AD:
                return "ScreenAd";
            case Banner:
                return "Banner";
            case Video:
                return "Video";
            case Native:
                return "Native";
        }

        return type.name();
    }
}
