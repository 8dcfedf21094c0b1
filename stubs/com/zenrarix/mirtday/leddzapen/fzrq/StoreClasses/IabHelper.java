// Stand-in for the store's billing client: the billing service is not here. Setup succeeds,
// product details are built from the asked ids (no price), and every purchase answers unpaid
// unless a test's own call to markPaidForTest marked that product paid. Answers come at once.
package com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final String ITEM_TYPE_INAPP = "inapp";

    // Products a test marked paid. No app code calls markPaidForTest.
    private static final Set<String> paidSkus = new HashSet<String>();

    private boolean mDisposed = false;

    /**
     * Both arguments are ignored here; the billing sample's IabHelper keeps the context and the
     * public key, and uses the key to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public static void markPaidForTest(String sku) {
        paidSkus.add(sku);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Answers the details of every asked product and no purchase.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            try {
                for (String sku : moreSkus) {
                    inventory.addSkuDetails(detailsForSku(sku));
                }
            } catch (JSONException e) {
                listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad product details."), null);
                return;
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * Answers the owned products only: those a test marked paid.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        Inventory inventory = new Inventory();
        try {
            for (String sku : paidSkus) {
                inventory.addSkuDetails(detailsForSku(sku));
            }
        } catch (JSONException e) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad product details."), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * act and requestCode are unused here: the sample helper opens the store's purchase screen
     * with them and calls the listener later from handleActivityResult, while this stub calls it
     * directly.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        if (!paidSkus.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "The purchase was not paid."), null);
            return;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                new Purchase(ITEM_TYPE_INAPP, sku, extraData));
    }

    public void dispose() {
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private SkuDetails detailsForSku(String sku) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("productId", sku);
        json.put("type", ITEM_TYPE_INAPP);
        return new SkuDetails(ITEM_TYPE_INAPP, json.toString());
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
