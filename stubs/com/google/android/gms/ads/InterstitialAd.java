// Stand-in for the ad SDK's InterstitialAd: the ad SDK is not served and ad services are not
// rebuilt. A load fills at once; show opens and closes the ad at once and counts it.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    // Interstitials shown in this process, for tests to read.
    private static int shownCount = 0;

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.loaded = false;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        this.loaded = true;
        if (this.adListener != null) {
            this.adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void show() {
        if (!this.loaded) {
            return;
        }
        // Used up before the callbacks, so a load from onAdClosed fills the next one.
        this.loaded = false;
        shownCount++;
        if (this.adListener != null) {
            this.adListener.onAdOpened();
            this.adListener.onAdClosed();
        }
    }

    public static int getShownCount() {
        return shownCount;
    }
}
