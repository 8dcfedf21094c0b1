/*
 * An XY touch pad whose background, knob and knob shadow are child image views placed by hand
 * rather than through onLayout. A touch maps to x and y in -1 to 1, with y positive upward. Each
 * down or move sends the clamped pair to the delegate, bracketed by actionDown and actionUp calls.
 * Releasing, cancelling or making the panel non-clickable puts the knob back in the centre.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrarix.mirtday.leddzapen.fzrq.R;

public class FXPanel extends ViewGroup {
    public interface FXPanelDelegate {
        void actionDown();
        void actionUp();
        void valueChanged(float x, float y);
    }

    private ImageView backImage;
    private ImageView pointShadowImage;
    private ImageView pointImage;

    /**
     * True from ACTION_DOWN until the next up, cancel or non-clickable event; FXView reads it when
     * switching effects.
     */
    public boolean isDown;
    public float xValue, yValue;   //范围是-1到1  中心是X是0   Y是0


    private FXPanelDelegate delegate;

    public FXPanel(Context context) {
        super(context);
        init(context, null);
    }

    public FXPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public FXPanel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 背景图
        this.backImage = new ImageView(context);
        this.backImage.setImageResource(R.drawable.fx_panel_back);
        this.addView(this.backImage);

        // 圆形暗影
        this.pointShadowImage = new ImageView(context);
        this.pointShadowImage.setImageResource(R.drawable.fx_knob_shadow);
        // Hidden until a press; actionDown shows it and actionUp hides it again.
        this.pointShadowImage.setAlpha(0f);
        this.addView(this.pointShadowImage);

        // 圆形点
        this.pointImage = new ImageView(context);
        this.pointImage.setImageResource(R.drawable.fx_knob);
        this.addView(this.pointImage);

        this.isDown = false;
        this.xValue = 0f;
        this.yValue = 0f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.backImage.layout(0, 0, w, h);
        updatePointPosition();
    }


    /**
     * Left empty because the background is sized in onSizeChanged and the knob and shadow in
     * updatePointPosition, so layout passes do not move them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);

        // While the panel is not clickable, every event runs the release path, so a press held
        // when the panel gets locked ends with actionUp. Returning false on a down stops the rest
        // of that gesture.
        if (this.isClickable() == false) {
            this.actionUp(event);
            return false;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                return this.actionDown(event);
            case MotionEvent.ACTION_MOVE:
                return this.actionMove(event);
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up so the delegate gets actionUp when a gesture is taken
            // away.
            case MotionEvent.ACTION_CANCEL:
                return this.actionUp(event);
            default:
                return false;
        }
    }

    @Override
    public void setClickable(boolean clickable)
    {
        super.setClickable(clickable);

        if (clickable == false) {
            this.resetValue();
        }
    }


    private boolean actionDown(MotionEvent event)
    {
        this.isDown = true;
        if (this.delegate != null) {
            this.delegate.actionDown();
        }
        this.pointShadowImage.setAlpha(1f);
        this.updateValueWithMotionEvent(event);
        return true;
    }

    private boolean actionMove(MotionEvent event)
    {
        this.updateValueWithMotionEvent(event);
        return true;
    }

    private boolean actionUp(MotionEvent event)
    {
        this.isDown = false;
        if (this.delegate != null) {
            this.delegate.actionUp();
        }
        this.pointShadowImage.setAlpha(0f);
        this.resetValue();
        return true;
    }

    private void updateValueWithMotionEvent(MotionEvent event)
    {
        float halfWidth = this.getWidth() * 0.5f;
        // Example: width 200 and touch x 150 give (150-100)/100 = 0.5; x 250 gives 1.5, clamped to
        // 1.
        this.xValue = (event.getX() - halfWidth) / halfWidth;
        if (this.xValue > 1f) {
            this.xValue = 1f;
        } else if (this.xValue < -1f) {
            this.xValue = -1f;
        }

        float halfHeight = this.getHeight() * 0.5f;
        // The sign flip makes up positive: height 100 and touch y 25 give (25-50)/50 * -1 = 0.5.
        this.yValue = (event.getY() - halfHeight) / halfHeight * -1f;
        if (this.yValue > 1f) {
            this.yValue = 1f;
        } else if (this.yValue < -1f) {
            this.yValue = -1f;
        }

        this.updatePointPosition();

        if (this.delegate != null) {
            this.delegate.valueChanged(this.xValue, this.yValue);
        }
    }

    /**
     * Only moves the knob back to the centre; the delegate is not sent the 0,0 pair.
     */
    private void resetValue()
    {
        this.xValue = 0f;
        this.yValue = 0f;
        this.updatePointPosition();
    }

    private void updatePointPosition()
    {
        float halfWidth = this.getWidth() * 0.5f;
        float halfHeight = this.getHeight() * 0.5f;

        // The knob is a square whose side is 20% of the height, whatever the width.
        float pointWidth = this.getHeight() * 0.2f;

        // Centres the knob on the value. Width 200, height 100 and xValue 0 give pointWidth 20 and
        // pointX 100-10 = 90. xValue 1 gives 190, so the knob overhangs the edge by half its size.
        float pointX = this.xValue * halfWidth + halfWidth - pointWidth * 0.5f;
        float pointY = this.yValue * -1f * halfHeight + halfHeight - pointWidth * 0.5f;

        int pointLeft = (int)(pointX);
        int pointTop = (int)(pointY);
        this.pointImage.layout(pointLeft, pointTop, (int)(pointX + pointWidth), (int)(pointY + pointWidth));

        // the shadow is placed relative to the knob's integer position
        int shadowOffset = (int)(1.5 * pointWidth);
        // Offset 1.5 and extent 2.5 knob widths make the shadow four knob widths square and
        // centred on the knob. With pointWidth 20 it spans pointLeft-30 to pointLeft+50.
        int shadowExtent = (int)(pointWidth * 2.5);
        this.pointShadowImage.layout(pointLeft - shadowOffset, pointTop - shadowOffset, pointLeft + shadowExtent, pointTop + shadowExtent);
    }

    public void setDelegate(FXPanelDelegate delegate) {
        this.delegate = delegate;
    }
}
