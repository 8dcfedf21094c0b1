// Stand-in for the ad SDK's RewardItem: the ad SDK is not served and ad services are not rebuilt.
// The app only needs to know that a reward came, so the item carries nothing.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
