// Stand-in for the ad SDK's AdView: the ad SDK is not served and ad services are not rebuilt.
// A plain View; once a banner is loaded it draws a labelled box ("Ad") where the banner sits.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    // The height of a standard banner, in dp.
    private static final int BANNER_HEIGHT_DP = 50;

    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.loaded = false;
        this.boxPaint.setColor(Color.rgb(0x90, 0xA4, 0xAE));
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
    }

    public void loadAd(AdRequest request) {
        this.loaded = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the view takes a banner's height, not the whole parent.
        int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.loaded) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), this.boxPaint);
        float y = getHeight() / 2f - (this.textPaint.descent() + this.textPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, y, this.textPaint);
    }
}
