/*
 * Result callback: ServerDialog passes null to OnSuccess on accept, OnFailed on decline.
 */
package com.games.gp.sdks;

public interface OnShareResult {
    void OnSuccess(Object msg);

    void OnFailed(Object msg);
}
