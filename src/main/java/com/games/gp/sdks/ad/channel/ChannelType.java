package com.games.gp.sdks.ad.channel;

/**
 * Ad networks. getName() is the name the server sends.
 */
public enum ChannelType {
    admob("admob"),
    facebook("facebook"),
    unity("unity"),
    vungle("vungle"),
    gmg("gmg"),
    /**
     * Its empty name marks "no channel"; paresType returns it only as the fallback.
     */
    Null("");

    private final String mName;

    ChannelType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The channel's singleton manager.
     */
    public BaseChannel Manager() {
        return ChannelManager.getChannel(this);
    }

    /**
     * Unknown names give Null.
     */
    public static ChannelType paresType(String name) {
        for (ChannelType type : values()) {
            // The match ignores case ("AdMob" gives admob); a null name matches nothing and gives
            // Null.
            if (type != Null && type.mName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return Null;
    }
}
