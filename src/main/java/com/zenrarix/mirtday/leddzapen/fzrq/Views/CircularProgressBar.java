/*
 * Draws a background ring and a rounded arc whose sweep is progress / max of 360 degrees, centred
 * in the largest square that fits the view. Progress can be set at once or animated over 300 ms.
 * Both ways end in setProgressValue, which clamps the value to 0..max and redraws. Setting either
 * way cancels a running animation, so only one of them changes the value.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

/**
 * A ring with an arc over it for progress / max, starting at the top and running clockwise.
 */
public class CircularProgressBar extends View {

    private float progress = 0;
    private float max = 100;
    private Paint ringPaint;
    private Paint arcPaint;
    private RectF rect = new RectF();
    private ValueAnimator animator;

    public CircularProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 8 dp turned into pixels; for example, density 2 gives a 16 px stroke.
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(ResourceData.getColor(context, R.color.panel_color));
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ResourceData.getColor(context, R.color.accent_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke stays inside the view. Example: a 200
        // × 100 view with a 16 px stroke gives size 100, left 50, top 0 and the rect (58, 8, 142,
        // 92).
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        rect.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(rect, ringPaint);
        // -90 degrees is the top. Progress 25 of max 100 sweeps 90 degrees clockwise.
        canvas.drawArc(rect, -90, 360 * progress / max, false, arcPaint);
    }

    public void setProgress(float progress) {
        // A running animation would overwrite the value just set.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setProgressValue(progress);
    }

    public float getMax() {
        return max;
    }

    public void setProgressWithAnimation(float progress) {
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the value shown now, so interrupting one animation continues
        // without a jump.
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgressValue((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setProgressValue(float progress) {
        // Example: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }
}
