/*
 * A layout view for a shop item that inflates a card layout into itself. It fills its images,
 * texts and cost button from XML attributes or from setters. All three constructors funnel into
 * init, which picks the layout, finds the child views and then applies any attributes given.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.R;

public class ShopCard extends ConstraintLayout {

    private ImageView backgroundImageView;
    private ImageView iconImageView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    /**
     * Public, so outside code can reach the button directly, for example to set its click
     * listener.
     */
    public Button costButton;
    private ImageView checkImage;

    public ShopCard(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ShopCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ShopCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * With no attributes, as when built in code, the default layout is used and nothing is filled
     * in until the setters are called.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Load attributes
        TypedArray a = null;
        if(attrs != null) {
            a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.ShopCard, 0, 0);
        }

        // Set layout
        int layout_id = R.layout.shop_simple_card;
        if(a != null) {
            // The shopLayout attribute can replace the layout. That layout must then contain every
            // id looked up below, or those fields will be null.
            layout_id = a.getResourceId(R.styleable.ShopCard_shopLayout, layout_id);
        }
        inflate(context, layout_id, this);

        // Find views
        backgroundImageView = findViewById(R.id.background_image_vew);
        iconImageView = findViewById(R.id.icon_image_view);
        nameTextView = findViewById(R.id.name_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        costButton = findViewById(R.id.cost_button);
        checkImage = findViewById(R.id.check_icon);

        if(a != null) {
            // Absent image attributes yield 0 here, and absent text attributes yield null.
            setBackgroundImage(a.getResourceId(R.styleable.ShopCard_shopBackground, 0));
            setIconImage(a.getResourceId(R.styleable.ShopCard_shopIcon, 0));

            setName(a.getString(R.styleable.ShopCard_shopName));
            setDescription(a.getString(R.styleable.ShopCard_shopDescription));
            setCost(a.getString(R.styleable.ShopCard_shopCost));

        }
    }

    public void setBackgroundImage(int imageId) {

        backgroundImageView.setImageResource(imageId);
    }

    public void setIconImage(int imageId) {

        iconImageView.setImageResource(imageId);
    }

    public void setName(String name) {

        nameTextView.setText(name);
    }

    public void setDescription(String description) {

        descriptionTextView.setText(description);
    }

    public void setCost(String cost) {

        costButton.setText(cost);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden check takes no space in the layout.
     */
    public void setShowCheck(boolean showCheck) {

        if(showCheck) {
            checkImage.setVisibility(View.VISIBLE);
        } else {
            checkImage.setVisibility(View.GONE);
        }
    }
}
