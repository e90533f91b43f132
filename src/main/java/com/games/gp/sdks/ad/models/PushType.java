package com.games.gp.sdks.ad.models;

/**
 * Ad type. value is the code sent to the game and read from the server (ad_type, ad_detail
 * field 5, ext_type).
 */
public enum PushType {
    /**
     * Declaration order is also the OneQueue loader's load order.
     */
    AD(1),
    Video(3),
    Banner(2),
    Native(4),
    Null(0);

    public final int value;

    PushType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes give Null.
     */
    public static PushType Parse(int value) {
        for (PushType type : values()) {
            // Null is skipped, so it comes back only as the fallback.
            if (type != Null && type.value == value) {
                return type;
            }
        }
        return Null;
    }
}
