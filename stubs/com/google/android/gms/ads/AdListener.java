// Stand-in for the ad SDK's AdListener: the ad SDK is not served and ad services are not rebuilt.
// As in the SDK, every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
