/*
 * Singleton driving in-app billing through IabHelper. setPublicKeyAndInAppKeys must run first;
 * startOnActivity then builds a helper, runs setup and queries inventory for the configured keys,
 * filling productList for the delegate. A failed setup or query is reported and retried 30 seconds
 * later on the UI thread through a single Timer. Purchases and restores record bought keys as true
 * booleans in "app_preferences", which isPurchaseBought reads. finishActivity disposes the helper
 * for the activity that started it, and the null checks on mHelper then stop late callbacks and
 * retries.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Store {

    private static final Store ourInstance = new Store();

    /**
     * Keys queried for details; productList is rebuilt in this order.
     */
    public List<String> inAppKeys;
    public List<SkuDetails> productList;
    private String base64EncodedPublicKey;
    public IabHelper mHelper;
    private Activity storeActivity;
    private StoreDelegate storeDelegate;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the pending retry; it is cancelled on restart, before a new query retry, and in
     * finishActivity.
     */
    private Timer timer;

    public static Store getInstance() {
        return ourInstance;
    }

    private Store() {}

    public void setPublicKeyAndInAppKeys(String publicKey, List<String> keys) {
        this.base64EncodedPublicKey = publicKey;
        this.inAppKeys = keys;
        this.productList = new ArrayList<SkuDetails>();
    }

    /**
     * A null activity is ignored; any pending retry is cancelled so a restart does not run twice.
     */
    public void startOnActivity(Activity activity, StoreDelegate delegate) {
        if (activity == null) {
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        storeActivity = activity;
        storeDelegate = delegate;
        sharedPreferences = storeActivity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

        mHelper = new IabHelper(storeActivity, base64EncodedPublicKey);
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // mHelper is null here when finishActivity ran before setup completed.
                    if (mHelper == null || !result.isSuccess()) {
                        if (storeDelegate != null) {
                            storeDelegate.updateProductsListError(ourInstance, result);
                        }
                        // The timer runs on its own thread, so the retry hops to the UI thread; it
                        // uses the stored activity and stops once finishActivity clears it.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (storeActivity != null) {
                                    storeActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            startOnActivity(storeActivity, storeDelegate);
                                        }
                                    });
                                }
                            }
                        }, 30000);
                    } else {
                        mHelper.queryInventoryAsync(true, inAppKeys, mQueryFinishedListener);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous throw from startSetup is reported with a null result and retried the
            // same way.
            if (storeDelegate != null) {
                storeDelegate.updateProductsListError(ourInstance, null);
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (storeActivity != null) {
                        storeActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                startOnActivity(storeActivity, storeDelegate);
                            }
                        });
                    }
                }
            }, 30000);
        }
    }

    /**
     * Replaces the listener without restarting billing.
     */
    public void bindDelegate(StoreDelegate delegate) {
        this.storeDelegate = delegate;
    }

    public void buyInAppWithKey(String key) {
        if (mHelper != null && storeActivity != null && key != null) {
            try {
                // Request code 10001 marks the purchase result; a throw here is swallowed and no
                // delegate method runs.
                mHelper.launchPurchaseFlow(storeActivity, key, 10001, mPurchaseFinishedListener, "");
            } catch (Exception ignored) {}
        }
    }

    public void restorePurchase() {
        if (mHelper != null && storeActivity != null) {
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Linear search by product id; returns null when absent and needs productList set by
     * setPublicKeyAndInAppKeys.
     */
    public SkuDetails productWithId(String id) {
        for (SkuDetails details :productList) {
            if (details.mSku.equals(id)) {
                return details;
            }
        }
        return null;
    }

    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Ignores a result arriving after the helper was disposed.
            if (mHelper == null) return;
            if (result.isFailure()) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mHelper != null) {
                            if (storeActivity != null) {
                                storeActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (mHelper != null) {
                                            mHelper.queryInventoryAsync(true, inAppKeys, mQueryFinishedListener);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }, 30000);
                if (storeDelegate != null) {
                    storeDelegate.updateProductsListError(ourInstance, result);
                }
                return;
            }
            // Rebuilt from scratch in inAppKeys order, skipping keys without details; an empty
            // list is reported as an error with a null result.
            productList.clear();
            for (String key :inAppKeys) {
                if (inventory.getSkuDetails(key) != null) {
                    productList.add(inventory.getSkuDetails(key));
                }
            }
            if (storeDelegate != null) {
                if (productList.size() == 0) {
                    storeDelegate.updateProductsListError(ourInstance, null);
                } else {
                    storeDelegate.didUpdateProductsList(ourInstance, productList);
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d("store", "Error purchasing: " + result);
                if (storeDelegate != null) {
                    // Response 7 is handled by restoring purchases instead of reporting an error.
                    if(result.getResponse() == 7){
                        restorePurchase();
                    } else {
                        storeDelegate.purchaseProductError(ourInstance, result);
                    }
                }
                return;
            }
            // The purchase is stored and announced only while a delegate is bound.
            if (storeDelegate != null) {
                purchaseBought(purchase.getSku());
                storeDelegate.didPurchaseProduct(ourInstance, purchase);
            }
        }
    };

    private void purchaseBought(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        // commit writes synchronously, unlike the apply calls elsewhere.
        editor.commit();
    }

    public Boolean isPurchaseBought(String key) {
        // Before startOnActivity has set the preferences, every key reads as not bought.
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, false);
        }
        return false;
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new
            IabHelper.QueryInventoryFinishedListener() {
                // For each configured key, a key with details is marked bought and reported; a key
                // without details is reported as null. didFinishRestore follows once, on failure
                // too.
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        if (storeDelegate != null) {
                            storeDelegate.didRestoreProduct(ourInstance, null);
                        }
                    } else {
                        for (String key :inAppKeys) {
                            SkuDetails details = inventory.getSkuDetails(key);
                            if (details != null) {
                                purchaseBought(details.getSku());
                                if (storeDelegate != null) {
                                    storeDelegate.didRestoreProduct(ourInstance, details);
                                }
                            } else {
                                if (storeDelegate != null) {
                                    storeDelegate.didRestoreProduct(ourInstance, null);
                                }
                            }
                        }
                    }
                    if (storeDelegate != null) {
                        storeDelegate.didFinishRestore(ourInstance);
                    }
                }
            };

    public void finishActivity(Activity activity) {
        // Only the activity that started the store tears it down; a call from any other activity
        // has no effect.
        if (storeActivity == activity) {
            if (mHelper != null) {
                try {
                    mHelper.dispose();
                } catch (Exception ex) { }
            }
            mHelper = null;
            storeActivity = null;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Callbacks from Store; an error argument can be null when no IabResult exists.
     */
    public interface StoreDelegate {
        void updateProductsListError(Store store, IabResult error);
        void didUpdateProductsList(Store store, List<SkuDetails> products);
        void didPurchaseProduct(Store store, Purchase purchase);
        void purchaseProductError(Store store, IabResult error);
        void didFinishRestore(Store store);
        void didRestoreProduct(Store store, SkuDetails product);
    }

}
