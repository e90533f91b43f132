package com.games.gp.sdks.ad.inf;

/**
 * Outcome of a show request; adType is PushType.value.
 */
public interface AdResultCallback {
    /**
     * adType is PushType.value, for example 3 for Video.
     */
    void OnSuccess(int adType);

    void OnVIPSkip(int adType);

    void OnFail(int adType);

    void OnSkip(int adType);

    void OnNoData(int adType);

    void OnPlaying(int adType);

    void OnLimit(int adType);

    void OnCD(float remain, int adType);

    void OnGMGWallReward(float multiple);
}
