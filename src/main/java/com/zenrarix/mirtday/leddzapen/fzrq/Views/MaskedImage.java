/*
 * Draws a bitmap stretched over the whole view after clearing a rounded mask rectangle. The mask
 * is cleared with CLEAR and the bitmap drawn with DST_OVER, so the bitmap only adds to pixels that
 * are not already opaque, such as those the mask cleared. PadButton uses this to reveal its on
 * image inside the rectangle.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

public class MaskedImage extends View {

    private Bitmap imageBitmap;
    private float cornerRadius;
    private Paint maskPaint;
    private Paint imagePaint;
    private RectF maskRect;

    public MaskedImage(Context context)
    {
        super(context);
        initialize(context, null);
    }

    public MaskedImage(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaskedImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public void initialize(Context context, AttributeSet attrs)
    {
        this.maskPaint = new Paint();
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.maskPaint.setColor(Color.BLACK);

        this.imagePaint = new Paint();
        this.imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        this.cornerRadius = 0.0f;

        // This background is drawn before onDraw, so it is the content the mask clears and that
        // DST_OVER draws beneath.
        this.setBackgroundColor(ResourceData.getColor(context, R.color.clear_color));
    }

    public void setImageResource(int resId)
    {
        try {
            // If decoding throws, the previous bitmap stays; a null result just means nothing is
            // drawn.
            this.imageBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
            this.invalidate();
        } catch (Exception ex) {

        }
    }

    public void setCornerRadius(float val)
    {
        this.cornerRadius = val;
        this.invalidate();
    }

    public void setMaskScale(float val)
    {
        if (val > 1.0f) {
            val = 1.0f;
        }
        if (val < 0.0f) {
            val = 0.0f;
        }

        // Clamps to 0..1 and uses the current size. 0.5 on a 200 px wide view gives a rect 0..100
        // across the full height; before layout the width is 0 and the rect is empty.
        this.setMaskRect(new RectF(0, 0, val * this.getWidth(), this.getHeight()));
    }

    public void setMaskRect(RectF rect)
    {
        this.maskRect = rect;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.save();

        if (this.maskRect != null) {
            canvas.drawRoundRect(this.maskRect, this.cornerRadius, this.cornerRadius, maskPaint);
        }

        if (this.imageBitmap != null) {
            // The whole bitmap is mapped onto the view bounds, ignoring its aspect ratio.
            Rect from = new Rect(0, 0, this.imageBitmap.getWidth(), this.imageBitmap.getHeight());
            RectF to = new RectF(0, 0, this.getWidth(), this.getHeight());

            canvas.drawBitmap(this.imageBitmap, from, to, imagePaint);
        }
        canvas.restore();
    }
}
