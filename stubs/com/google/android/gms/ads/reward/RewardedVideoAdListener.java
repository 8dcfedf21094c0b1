// Stand-in for the ad SDK's RewardedVideoAdListener: the ad SDK is not served and ad services are
// not rebuilt. Only the callbacks the stand-in makes.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdOpened();
    void onRewardedVideoStarted();
    void onRewarded(RewardItem rewardItem);
    void onRewardedVideoAdClosed();
}
