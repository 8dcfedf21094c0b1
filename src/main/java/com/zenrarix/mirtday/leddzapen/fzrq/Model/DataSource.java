package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses.Store;

/**
 * State shared by the pages: whether the drawer is open, the ads and what has been bought.
 */
public class DataSource {

    private static final DataSource ourInstance = new DataSource();

    public boolean isMenuOpen;
    // Made once, so the loaded ads are kept between pages.
    public AdsClass adsClass;

    public static DataSource getInstance() {
        return ourInstance;
    }

    private DataSource() {
        this.isMenuOpen = false;
        this.adsClass = new AdsClass();
    }

    public boolean isRemoveAdsPurchased() {
        return Store.getInstance().isPurchaseBought(Keys.removeAdsInApp);
    }

    public boolean isAllAudioFxPurchased() {
        return Store.getInstance().isPurchaseBought(Keys.allFxInApp);
    }
}
