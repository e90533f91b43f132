// Stand-in for Vungle (ad service, not rebuilt): load callbacks.
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
