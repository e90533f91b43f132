package com.games.gp.sdks.ad.models;

/**
 * Load state of a PushItem.
 */
public enum UnitLoadStatus {
    IDLE,
    LOADING,
    SUCCESS,
    FAILED,
    /**
     * Kept apart from FAILED so callers can tell the two cases apart.
     */
    TIMEOUT
}
