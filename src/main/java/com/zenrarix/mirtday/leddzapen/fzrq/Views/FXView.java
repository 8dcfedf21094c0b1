/*
 * Lets the user pick one effect from the fx_btn_0, fx_btn_1, ... buttons and sends FXPanel touches
 * to the EffectManager for that effect number. A press enables the effect, moves set its x and y,
 * and release disables it. Selecting swaps button icons to their _on drawables and shows the name
 * from string fx_N. Effects numbered 4 and up stay locked until DataSource reports all audio
 * effects purchased, and the lock button forwards to the delegate. effectManager is assigned from
 * outside after construction, and updateAll reapplies the selection.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.DataSource;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.EffectManager;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import java.util.ArrayList;

public class FXView extends ConstraintLayout {
    public interface FXViewDelegate {
        void fxBuyBtnPress();
    }

    private FXPanel fxPanel;
    private ImageButton lockBtn;
    private TextView fxNameTextView;

    /**
     * Null until a caller sets it; until then, panel callbacks and selection changes skip the
     * effect calls.
     */
    public EffectManager effectManager;

    private ArrayList<ImageButton> fxBtns;
    /**
     * -1 means nothing is selected yet, so the first selection restores no previous icon.
     */
    private int numOfSelectedFx;

    private FXViewDelegate delegate;

    public FXView(Context context) {
        super(context);
        init(context, null);
    }

    public FXView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public FXView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // 加载布局
        inflate(context, R.layout.fx_view, this);

        this.fxNameTextView = this.findViewById(R.id.fx_name_text_view);

        this.lockBtn = this.findViewById(R.id.lock_btn);
        this.lockBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.fxBuyBtnPress();
                }
            }
        });

        this.fxPanel = this.findViewById(R.id.fx_panel);
        this.fxPanel.setDelegate(new FXPanel.FXPanelDelegate() {
            @Override
            public void actionDown() {
                if (effectManager != null) {
                    effectManager.enableEffectWithNum(numOfSelectedFx, true);
                }
            }

            @Override
            public void valueChanged(float x, float y) {
                if (effectManager != null) {
                    effectManager.setEffectValueWithNum(numOfSelectedFx, x, y);
                }
            }

            @Override
            public void actionUp() {
                if (effectManager != null) {
                    effectManager.enableEffectWithNum(numOfSelectedFx, false);
                }
            }
        });

        this.numOfSelectedFx = -1;
        this.fxBtns = new ArrayList<>();

        // Stops at the first missing id, so buttons must be numbered from 0 without gaps; a
        // button's list index is its effect number.
        for (int i = 0; ; i ++) {
            ImageButton fxBtn = findViewById(getResources().getIdentifier("fx_btn_" + i, "id", context.getPackageName()));
            if (fxBtn == null) {
                break;
            } else {
                this.fxBtns.add(fxBtn);
                fxBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setNumOfSelectedFx(fxBtns.indexOf(v));
                        DataSource.getInstance().adsClass.showAds(getContext());
                    }
                });
            }
        }

        // Selects effect 0 at start, which needs fx_btn_0 to exist because setNumOfSelectedFx
        // indexes fxBtns directly.
        this.setNumOfSelectedFx(0);
    }

    private void setNumOfSelectedFx(int numOfSelectedFx) {
        // Only a change of effect turns the old one off, so when updateAll re-selects the same
        // number the effect keeps running.
        if (this.numOfSelectedFx >= 0 && this.numOfSelectedFx != numOfSelectedFx) {
            fxBtns.get(this.numOfSelectedFx).setImageResource(getResources().getIdentifier("icon_fx_" + this.numOfSelectedFx, "drawable", this.getContext().getPackageName()));
            if (this.effectManager != null) {
                this.effectManager.enableEffectWithNum(this.numOfSelectedFx, false);
            }
        }

        this.numOfSelectedFx = numOfSelectedFx;

        fxBtns.get(this.numOfSelectedFx).setImageResource(getResources().getIdentifier("icon_fx_" + this.numOfSelectedFx + "_on", "drawable", this.getContext().getPackageName()));


        int fxNameId = getResources().getIdentifier("fx_" + this.numOfSelectedFx, "string", this.getContext().getPackageName());
        this.fxNameTextView.setText(fxNameId);

        if (this.effectManager != null) {
            // The new effect is enabled only while the panel is held, so switching during a press
            // carries the press over to it.
            this.effectManager.enableEffectWithNum(this.numOfSelectedFx, this.fxPanel.isDown);
        }

        // Example: selecting 4 before purchase shows the lock and makes the panel non-clickable,
        // which moves the knob to the centre. The panel's next touch event then runs its release
        // path, disabling the effect.
        if (numOfSelectedFx >= 4 && DataSource.getInstance().isAllAudioFxPurchased() == false) {
            this.lockBtn.setVisibility(VISIBLE);
            this.fxPanel.setClickable(false);
            this.fxPanel.setAlpha(0.7f);
        } else {
            this.lockBtn.setVisibility(GONE);
            this.fxPanel.setClickable(true);
            this.fxPanel.setAlpha(1.0f);
        }
    }

    public void updateAll() {
        this.setNumOfSelectedFx(this.numOfSelectedFx);
    }

    public void setDelegate(FXViewDelegate delegate)
    {
        this.delegate = delegate;
    }
}
