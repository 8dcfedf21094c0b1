/*
 * Builds a pad from the pad_button layout, with values from XML attributes or fixed defaults. An
 * off image sits under a MaskedImage on image, with an icon, an upper-cased name, a reverse marker
 * and an indicator. setScale reveals the on image from the left by a fraction of its width and
 * picks the name colour. Recording swaps the indicator and name colour, and ending it restores
 * them through setScale. Down, up and cancel touches go to the delegate. onLayout refits the
 * name's text size and reapplies the scale once sizes are known.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

public class PadButton extends ConstraintLayout {
    private ImageView offImageView;
    private MaskedImage onImageView;
    private ImageView iconImageView;
    private TextView nameTextView;
    private ImageView reverseImageView;
    private ImageView indicatorImageView;

    /**
     * Last reveal fraction, kept so onLayout and setIsRecording can reapply it; 0 means fully off.
     */
    private float scale;

    public interface PadButtonDelegate {
        void onPadDown(PadButton padBtn);
        void onPadUp(PadButton padBtn);
    }

    private PadButtonDelegate padButtonDelegate;


    public PadButton(Context context) {
        super(context);
        init(context, null);
    }

    public PadButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public PadButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // 加载布局
        inflate(context, R.layout.pad_button, this);

        this.offImageView = this.findViewById(R.id.offImageView);
        this.onImageView = this.findViewById(R.id.onImageView);
        this.iconImageView = this.findViewById(R.id.iconImageView);
        this.nameTextView = this.findViewById(R.id.nameTextView);
        this.reverseImageView = this.findViewById(R.id.reverseImageView);
        this.indicatorImageView = this.findViewById(R.id.exist_indicator_image_view);
        this.scale = 0f;

        if (attrs != null) {
            // 从 XML 读取自定义属性
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PadButton, 0, 0);
            this.setOffImage(a.getResourceId(R.styleable.PadButton_padOffImage, R.drawable.pad_off));
            // The on image also defaults to pad_off.
            this.setOnImage(a.getResourceId(R.styleable.PadButton_padOnImage, R.drawable.pad_off));
            this.setIconImage(a.getResourceId(R.styleable.PadButton_padIcon, R.drawable.bass));
            this.setName(a.getString(R.styleable.PadButton_padName));
            // The indicator starts hidden unless padHiddenIndicator is false.
            this.setIndicatorHidden(a.getBoolean(R.styleable.PadButton_padHiddenIndicator, true));
            this.setIndicatorImage(a.getResourceId(R.styleable.PadButton_padIndicator, R.drawable.user_pad_indicator_off));
            a.recycle();
        } else {
            // 默认数值
            this.setOffImage(R.drawable.pad_off);
            this.setOnImage(R.drawable.pad_off);
            this.setIconImage(R.drawable.bass);
            this.setName(context.getString(R.string.bass));
            this.setIndicatorHidden(true);
            this.setIndicatorImage(R.drawable.user_pad_indicator_off);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The font follows the label's height, so 40 px gives 36 px text. While the height is
        // still 0, the laid-out text's height is used instead.
        float textSize = this.nameTextView.getHeight();
        if (textSize == 0.0f) {
            textSize = this.nameTextView.getLayout().getHeight();
        }
        if (textSize > 0.0f) {
            this.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.9f);
        }

        // The mask width depends on onImageView's width, which is known only after layout.
        this.setScale(this.scale);
    }

    public void setOffImage(int resId)
    {
        this.offImageView.setImageResource(resId);
    }

    public void setOnImage(int resId)
    {
        this.onImageView.setImageResource(resId);
    }

    public void setIconImage(int resId)
    {
        this.iconImageView.setImageResource(resId);
    }

    /**
     * name must be non-null; it is shown upper-cased, so kick becomes KICK.
     */
    public void setName(String name)
    {
        this.nameTextView.setText(name.toUpperCase());
    }

    public void setScale(float scale)
    {
        this.scale = scale;
        float val = this.scale * this.onImageView.getWidth();
        // Example: scale 0.25 with a 120 px wide image gives a mask rect 0..30 across and 0..120
        // down, since the width is also used for the bottom edge.
        this.onImageView.setMaskRect(new RectF(0, 0, val, this.onImageView.getWidth()));

        // Only a scale of exactly 0 gives white text; any nonzero scale gives black.
        if (this.scale == 0f) {
            this.nameTextView.setTextColor(ResourceData.getColor(this.getContext(), R.color.white_color));
        } else {
            this.nameTextView.setTextColor(ResourceData.getColor(this.getContext(), R.color.black_color));
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        // Always returns true so the pad receives the whole gesture; move events lead to no
        // delegate call.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.padButtonDelegate != null) {
                    this.padButtonDelegate.onPadDown(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is reported like up so the pad is released when the gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
                if (this.padButtonDelegate != null) {
                    this.padButtonDelegate.onPadUp(this);
                }
                return true;
        }

        return true;
    }

    public void setIsReverse(boolean isReverse)
    {
        if (isReverse) {
            // The reverse marker is shown or removed from layout, not just hidden.
            this.reverseImageView.setVisibility(VISIBLE);
        } else {
            this.reverseImageView.setVisibility(GONE);
        }
    }

    public void setPadButtonDelegate(PadButtonDelegate padButtonDelegate) {
        this.padButtonDelegate = padButtonDelegate;
    }

    public void setIndicatorHidden(boolean hidden)
    {
        if (hidden) {
            this.indicatorImageView.setVisibility(GONE);
        } else {
            this.indicatorImageView.setVisibility(VISIBLE);
        }
    }

    public void setIsRecording(boolean isRecording)
    {
        if (isRecording) {
            // While recording, the name takes the record colour whatever the current scale.
            this.setIndicatorImage(R.drawable.user_pad_indicator_record);
            this.nameTextView.setTextColor(ResourceData.getColor(this.getContext(), R.color.record_btn_border));
        } else {
            this.setIndicatorImage(R.drawable.user_pad_indicator_off);
            // Ending recording restores the name colour by reapplying the current scale, which
            // also resets the mask.
            this.setScale(this.scale);
        }
    }

    public void setIndicatorImage(int resId) {
        indicatorImageView.setImageResource(resId);
    }
}
