package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import java.util.Arrays;
import java.util.List;

/**
 * Product ids of the in-app purchases. No licence or public key is kept here.
 */
public class Keys {
    public static final String removeAdsInApp = "com.zenrarix.mirtday.leddzapen.fzrq.removeads";
    public static final String allFxInApp = "com.zenrarix.mirtday.leddzapen.fzrq.allfx";

    // Every product the store asks about, in the order the shop lists them.
    public static final List<String> inAppKeys = Arrays.asList(removeAdsInApp, allFxInApp);
}
