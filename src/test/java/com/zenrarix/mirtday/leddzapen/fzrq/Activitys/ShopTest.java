/*
 * Covers the shop opened from LeftMenuActivity: the remove-ads flow from the drawer button, which
 * card comes first, and unlocking a reward preset with a rewarded video. Purchase state lives in
 * the DataSource singleton. The menu reads it to hide its button after the shop closes, and
 * adsClass reads it to decide whether interstitials show. Interstitial shows are checked as a
 * change in InterstitialAd's shown count, so only the effect of each step is measured.
 * IabHelper.markPaidForTest switches the purchase outcome from unpaid to paid partway through the
 * flow.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.DataSource;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.Keys;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.Preset;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View removeAdsButton(LeftMenuActivity menu) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        // The remove-ads button sits in the navigation drawer's first header view, not in its
        // menu.
        return nav.getHeaderView(0).findViewById(R.id.nav_remove_ads_btn);
    }

    @Test
    public void shopBuysRestoresAndStopsAds() {
        ActivityController<LeftMenuActivity> menuController = Robolectric.buildActivity(LeftMenuActivity.class).setup();
        idle();
        LeftMenuActivity menu = menuController.get();
        DataSource data = DataSource.getInstance();

        // The drawer's button opens the shop for remove-ads.
        View adsButton = removeAdsButton(menu);
        assertEquals(View.VISIBLE, adsButton.getVisibility());
        adsButton.performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        // The shop is told which product to feature through the "productId" extra.
        assertEquals(Keys.removeAdsInApp, intent.getStringExtra("productId"));

        ActivityController<ShopActivity> shopController = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        idle();
        ShopActivity shop = shopController.get();
        LinearLayout cards = shop.findViewById(R.id.shop_cards_layout);
        // The product named in the intent is shown as the first card.
        assertEquals(R.id.shop_card_remove_ads, cards.getChildAt(0).getId());
        View adsCard = shop.findViewById(R.id.shop_card_remove_ads);
        TextView cost = adsCard.findViewById(R.id.cost_button);
        // The stand-in has no price, so the card keeps its own word.
        assertEquals(shop.getString(R.string.shop_buy), cost.getText().toString());
        assertEquals(View.GONE, adsCard.findViewById(R.id.check_icon).getVisibility());

        // Interstitials show while remove-ads is not bought.
        int shown = InterstitialAd.getShownCount();
        data.adsClass.showAds(menu);
        assertEquals(shown + 1, InterstitialAd.getShownCount());

        // Unpaid: an alert, nothing unlocks.
        cost.performClick();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(data.isRemoveAdsPurchased());
        assertEquals(View.GONE, adsCard.findViewById(R.id.check_icon).getVisibility());

        // Restore with nothing bought marks nothing.
        shop.findViewById(R.id.restore_btn).performClick();
        idle();
        assertFalse(data.isRemoveAdsPurchased());
        assertFalse(data.isAllAudioFxPurchased());
        assertEquals(View.GONE, adsCard.findViewById(R.id.check_icon).getVisibility());

        // Paid by the test's own call: the check shows.
        IabHelper.markPaidForTest(Keys.removeAdsInApp);
        // The same card button now completes the purchase, so the check appears and only
        // remove-ads is marked.
        cost.performClick();
        idle();
        assertEquals(View.VISIBLE, adsCard.findViewById(R.id.check_icon).getVisibility());
        assertTrue(data.isRemoveAdsPurchased());
        assertFalse(data.isAllAudioFxPurchased());

        // Back to the menu: the button hides, interstitials stop.
        shop.findViewById(R.id.back_btn).performClick();
        shopController.pause().stop().destroy();
        // The shop is destroyed and the menu is paused and resumed, so the menu redraws its drawer
        // from the new purchase state.
        menuController.pause().resume();
        idle();
        assertEquals(View.GONE, removeAdsButton(menu).getVisibility());
        shown = InterstitialAd.getShownCount();
        data.adsClass.showAds(menu);
        // Once remove-ads is bought, showAds no longer raises the count.
        assertEquals(shown, InterstitialAd.getShownCount());
    }

    @Test
    public void shopShowsTheAskedCardFirst() {
        Robolectric.buildActivity(LeftMenuActivity.class).setup();
        idle();
        // Asking for the all-FX product puts its card first instead of the remove-ads card.
        Intent intent = new Intent().putExtra("productId", Keys.allFxInApp);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        LinearLayout cards = shop.findViewById(R.id.shop_cards_layout);
        assertEquals(R.id.shop_card_all_fx, cards.getChildAt(0).getId());
    }

    @Test
    public void rewardedVideoUnlocksTheRewardPreset() {
        LeftMenuActivity menu = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        idle();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_presets_manager));
        idle();

        // -1 marks "not found". The loop keeps the last reward preset, and the assertion requires
        // at least one.
        int num = -1;
        for (int i = 0; i < AudioModel.getInstance().presetManager.getPresets().size(); i++) {
            if (AudioModel.getInstance().presetManager.getPresets().get(i).isReward()) {
                num = i;
            }
        }
        assertTrue(num >= 0);
        Preset preset = AudioModel.getInstance().presetManager.getPresets().get(num);

        RecyclerView list = menu.findViewById(R.id.presets_recycler_view);
        // Scrolling first makes sure the card is laid out, otherwise
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(num);
        idle();
        View card = list.findViewHolderForAdapterPosition(num).itemView;
        View rewardButton = card.findViewById(R.id.reward_button);
        assertEquals(View.VISIBLE, rewardButton.getVisibility());
        // The reward button only makes sense with a video ready, so this checks that one is
        // loaded.
        assertTrue(DataSource.getInstance().adsClass.isRewardedVideoReady());

        rewardButton.performClick();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog plays the video, and its reward clears the preset's reward flag.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(preset.isReward());
        // The next video is loaded for later.
        assertTrue(DataSource.getInstance().adsClass.isRewardedVideoReady());
    }
}
