package com.games.gp.sdks.ad.models;

/**
 * Outcome of the show filter in AdSDKApi.
 */
public enum FilterFlag {
    READY,
    VIP,
    NO_ADVANCE,
    /**
     * Daily play limit reached. Callers refer to the name as it is spelled.
     */
    PALY_TIMES_LIMIT,
    CD,
    RATE_SKIP,
    NO_CONFIG,
    NO_READY,
    PLAYING
}
