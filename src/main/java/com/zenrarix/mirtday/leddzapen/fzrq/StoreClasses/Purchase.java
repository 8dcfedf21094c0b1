/*
 * Holds a purchase's item type, product id and developer payload, all set in the constructor and
 * read through getters; toString shows only the type and the product id.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses;

/**
 * A finished purchase of one product.
 */
public class Purchase {
    String mItemType;
    String mSku;
    String mDeveloperPayload;

    public Purchase(String itemType, String sku, String developerPayload) {
        mItemType = itemType;
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getItemType() { return mItemType; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "):" + mSku;
    }
}
