/*
 * Inflates the eq_view layout and collects the vertical seek bars with ids volume_seek_bar_0 to
 * volume_seek_bar_4. Each bar's progress goes to a delegate as a fraction of its maximum, together
 * with the bar's position in the list. Callers move a bar by that position through
 * setVolumeValueForLine, and the change comes back to the delegate through the same progress
 * listener. A double tap on a bar schedules setting it to full.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EQView extends ConstraintLayout {

    /**
     * Receives changes keyed by a bar's list position; only volumeValueChanged is called by this
     * view.
     */
    public interface EQViewDelegate {
        void volumeValueChanged(float value, int line);
        void eqValueChanged(float value, int line);
    }

    private ArrayList<VerticalSeekBar> verticalSeekBars;


    private EQViewDelegate delegate;

    public EQView(Context context) {
        super(context);
        init(context, null);
    }

    public EQView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public EQView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context, AttributeSet attrs)
    {
        // 加载布局
        inflate(context, R.layout.eq_view, this);

        verticalSeekBars = new ArrayList<>();

        for (int i = 0; i < 5; i ++) {
            VerticalSeekBar verticalSeekBar = findViewById(getResources().getIdentifier("volume_seek_bar_" + i, "id", context.getPackageName()));
            if (verticalSeekBar != null) {
                verticalSeekBars.add(verticalSeekBar);
                verticalSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is ignored, so programmatic setProgress calls reach the
                        // delegate just as drags do.
                        volumeChangeValue(seekBar, progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                verticalSeekBar.setOnTouchListener(new OnTouchListener() {

                    // The view last passed to onTouch, kept because the gesture callback only gets
                    // the MotionEvent; onDoubleTap uses it to find the line.
                    private SeekBar seekBar;

                    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // A double tap sets the bar to full, which is 1.0f or progress 100,
                            // after 100 ms. That setProgress also reaches the delegate through
                            // onProgressChanged. The timer's thread ends after its one task.
                            final Timer timer = new Timer();
                            timer.schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            setVolumeValueForLine(1.0f ,verticalSeekBars.indexOf(seekBar));
                                            timer.cancel();
                                        }
                                    },
                                    100
                            );

                            return super.onDoubleTap(e);
                        }
                    });

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        this.seekBar = (SeekBar)v;
                        // The bar is stored before the detector runs so onDoubleTap sees it. A
                        // false result lets the seek bar's own touch handling go on, so the bar
                        // still drags normally.
                        return this.gestureDetector.onTouchEvent(event);
                    }
                });
            }
        }
    }

    public void setDelegate(EQViewDelegate delegate) {
        this.delegate = delegate;
    }

    private void volumeChangeValue(SeekBar seekBar, int progress)
    {
        // Example: progress 50 on a bar with max 100 gives 0.5.
        float percent = (float)progress / seekBar.getMax();
        if (delegate != null) {
            delegate.volumeValueChanged(percent, verticalSeekBars.indexOf(seekBar));
        }
    }

    private void eqChangeValue(SeekBar seekBar, int progress)
    {

    }

    public void setVolumeValueForLine(float value, int line) {
        // line must be a valid list index; ArrayList.get throws otherwise.
        VerticalSeekBar verticalSeekBar = verticalSeekBars.get(line);
        if (verticalSeekBar != null) {
            // Truncates value times 100, so 0.755 becomes 75. This matches volumeChangeValue's
            // fraction only when the bar's max is 100.
            verticalSeekBar.setProgress((int)(value * 100));
        }
    }

    public void setEqValueForBand(float value, int band) {

    }
}
