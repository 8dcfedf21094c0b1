package com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses;

import java.util.HashMap;
import java.util.Map;

/**
 * The products a billing query answered with, by product id.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}
