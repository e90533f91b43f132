// Stand-in for Google Mobile Ads (ad service, not rebuilt): the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
