package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.Keys;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses.IabResult;
import com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses.Purchase;
import com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses.SkuDetails;
import com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses.Store;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.ShopCard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One card per product, the one asked for by the extra "productId" first. The store answers
 * through the delegate methods, which refresh the cards.
 */
public class ShopActivity extends AppCompatActivity implements Store.StoreDelegate {

    // Product id to its card, and to the cost word the card's layout gave it.
    private Map<String, ShopCard> cards;
    private Map<String, String> cardWords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        this.cards = new LinkedHashMap<>();
        this.cards.put(Keys.removeAdsInApp, findViewById(R.id.shop_card_remove_ads));
        this.cards.put(Keys.allFxInApp, findViewById(R.id.shop_card_all_fx));
        this.cardWords = new LinkedHashMap<>();

        for (final Map.Entry<String, ShopCard> entry : this.cards.entrySet()) {
            ShopCard card = entry.getValue();
            this.cardWords.put(entry.getKey(), card.costButton.getText().toString());
            card.costButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Store.getInstance().isPurchaseBought(entry.getKey())) {
                        Store.getInstance().buyInAppWithKey(entry.getKey());
                    }
                }
            });
        }

        // The asked product's card goes to the top of the list.
        ShopCard askedCard = this.cards.get(getIntent().getStringExtra("productId"));
        if (askedCard != null) {
            LinearLayout cardsLayout = findViewById(R.id.shop_cards_layout);
            cardsLayout.removeView(askedCard);
            cardsLayout.addView(askedCard, 0);
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.restore_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store.getInstance().restorePurchase();
            }
        });

        updateCards();
        // The store may answer at once, so the cards are ready before this.
        Store.getInstance().startOnActivity(this, this);
    }

    @Override
    protected void onDestroy() {
        Store.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**
     * The price comes from the store when it has one, otherwise the card keeps its own word.
     */
    private void updateCards() {
        for (Map.Entry<String, ShopCard> entry : this.cards.entrySet()) {
            ShopCard card = entry.getValue();
            SkuDetails details = Store.getInstance().productWithId(entry.getKey());
            if (details != null && !details.getPrice().isEmpty()) {
                card.setCost(details.getPrice());
            } else {
                card.setCost(this.cardWords.get(entry.getKey()));
            }
            card.setShowCheck(Store.getInstance().isPurchaseBought(entry.getKey()));
        }
    }

    @Override
    public void updateProductsListError(Store store, IabResult error) {
        updateCards();
        // A null error means the store listed no product; the cards keep their words.
        if (error != null) {
            ResourceData.showSimpleAlert(this, "", error.getMessage());
        }
    }

    @Override
    public void didUpdateProductsList(Store store, List<SkuDetails> products) {
        updateCards();
    }

    @Override
    public void didPurchaseProduct(Store store, Purchase purchase) {
        updateCards();
    }

    @Override
    public void purchaseProductError(Store store, IabResult error) {
        ResourceData.showSimpleAlert(this, "", error.getMessage());
    }

    @Override
    public void didFinishRestore(Store store) {
        updateCards();
    }

    @Override
    public void didRestoreProduct(Store store, SkuDetails product) {
        // Each restored product is already saved by the store; didFinishRestore refreshes the
        // cards once for all of them.
    }
}
