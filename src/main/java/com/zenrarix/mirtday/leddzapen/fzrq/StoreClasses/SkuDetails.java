/*
 * Parses one product-details JSON string into fields, keeping the raw text for toString. Missing
 * keys become empty strings or 0 through optString and optInt, so only text that is not valid JSON
 * throws. The one-argument constructor sets the item type to "inapp".
 */
package com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    /**
     * Price in millionths of the currency unit, so 1.99 arrives as 1990000.
     */
    int mPriceAmountMicros;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPriceAmountMicros = o.optInt("price_amount_micros");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public int getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
