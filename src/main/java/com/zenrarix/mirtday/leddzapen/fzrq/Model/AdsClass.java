package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zenrarix.mirtday.leddzapen.fzrq.App;

/**
 * Banners, interstitials and the rewarded video. Banners and interstitials stop once remove-ads
 * is bought; the rewarded video stays, since the user asks for it.
 */
public class AdsClass implements RewardedVideoAdListener {

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    public RewardInterstitialDelegate rewardInterstitialDelegate;

    public AdsClass() {
        // Both ads live as long as the app, so they are made with the app's context.
        Context context = App.getAppContext();

        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial loads as soon as this one is gone.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        this.interstitialAd.loadAd(new AdRequest.Builder().build());

        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        this.rewardedVideoAd.setRewardedVideoAdListener(this);
        this.rewardedVideoAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The interstitial is the app's own, so the caller's context is not needed to show it.
     */
    public void showAds(Context context) {
        if (DataSource.getInstance().isRemoveAdsPurchased()) {
            return;
        }
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        } else {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void bannerRequest(AdView adView) {
        if (DataSource.getInstance().isRemoveAdsPurchased()) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.loadAd(new AdRequest.Builder().build());
    }

    public boolean isRewardedVideoReady() {
        return this.rewardedVideoAd.isLoaded();
    }

    public void showRewardedVideo() {
        if (this.rewardedVideoAd.isLoaded()) {
            this.rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // isRewardedVideoReady asks the ad itself, so nothing is kept here.
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // The delegate hears of the start in onRewardedVideoStarted.
    }

    @Override
    public void onRewardedVideoStarted() {
        if (this.rewardInterstitialDelegate != null) {
            this.rewardInterstitialDelegate.didStartRewardInterstitial();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (this.rewardInterstitialDelegate != null) {
            this.rewardInterstitialDelegate.didReward();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (this.rewardInterstitialDelegate != null) {
            this.rewardInterstitialDelegate.didFinishRewardInterstitial();
        }
        // A shown video is used up; the next one loads for the next locked preset.
        this.rewardedVideoAd.loadAd(new AdRequest.Builder().build());
    }

    public interface RewardInterstitialDelegate {
        void didStartRewardInterstitial();
        void didFinishRewardInterstitial();
        void didReward();
    }
}
