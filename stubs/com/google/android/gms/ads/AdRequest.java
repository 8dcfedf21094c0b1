// Stand-in for the ad SDK's AdRequest: the ad SDK is not served and ad services are not rebuilt.
// A request carries nothing; it only starts a load.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
