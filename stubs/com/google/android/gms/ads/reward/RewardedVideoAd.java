// Stand-in for the ad SDK's RewardedVideoAd: the ad SDK is not served and ad services are not
// rebuilt. A load fills at once; show plays the whole video at once: opened, started, rewarded,
// closed.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd() {
        this.loaded = false;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.loaded = true;
        if (this.listener != null) {
            this.listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void show() {
        if (!this.loaded) {
            return;
        }
        // Used up before the callbacks, so a load from onRewardedVideoAdClosed fills the next one.
        this.loaded = false;
        if (this.listener != null) {
            this.listener.onRewardedVideoAdOpened();
            this.listener.onRewardedVideoStarted();
            this.listener.onRewarded(new RewardItem());
            this.listener.onRewardedVideoAdClosed();
        }
    }
}
