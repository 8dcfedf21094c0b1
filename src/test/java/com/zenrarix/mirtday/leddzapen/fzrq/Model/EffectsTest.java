/*
 * One Robolectric test drives the FXView that LeftMenuActivity shows and reads the results from
 * the EffectManager it shares with the AudioModel singleton; that manager's effects list is
 * indexed by the same numbers as the fx buttons. A button only selects an effect. A touch down on
 * the panel enables it and sets its parameters from the touch point, and the up disables it. A
 * locked effect ignores touches and shows a lock button whose click starts ShopActivity with a
 * product id.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenrarix.mirtday.leddzapen.fzrq.Activitys.LeftMenuActivity;
import com.zenrarix.mirtday.leddzapen.fzrq.Activitys.ShopActivity;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.FXPanel;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.FXView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.roman.superpoweredengine.MADEffects.MADEchoEffect;
import ru.roman.superpoweredengine.MADEffects.MADEffect;
import ru.roman.superpoweredengine.MADEffects.MADGateEffect;

/**
 * The pads page's FXView drives the effects: pick one, hold and drag the panel, and the locked
 * ones open the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * Down time and event time are both now and meta state is 0; the event goes through normal
     * dispatch, so the panel's own touch handling runs, and it is recycled afterwards, so nothing
     * may keep it.
     */
    private static void touch(View panel, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        panel.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void fxViewDrivesEffectsAndLocks() {
        LeftMenuActivity activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FXView fxView = activity.findViewById(R.id.fx_view);
        assertNotNull(fxView);
        EffectManager manager = AudioModel.getInstance().effectManager;
        assertSame(manager, fxView.effectManager);
        FXPanel panel = fxView.findViewById(R.id.fx_panel);
        // Laying the panel out by hand fixes it at 200x200 whatever the activity layout gave it,
        // so touch points map to known fractions.
        panel.layout(0, 0, 200, 200);
        assertEquals(200, panel.getWidth());

        // effect 1 (echo): (150, 50) on a 200x200 panel is x 0.5, y 0.5
        fxView.findViewById(R.id.fx_btn_1).performClick();
        MADEchoEffect echo = (MADEchoEffect) manager.effects.get(1);
        // Selecting alone leaves the effect off; it turns on only with the touch down.
        assertFalse(echo.isEnabled());
        touch(panel, MotionEvent.ACTION_DOWN, 150, 50);
        assertTrue(echo.isEnabled());
        // Both expectations scale by 0.75: delay spans 50 to 1000, giving 50 + 712.5 = 762.5, and
        // feedback spans 0 to 0.95, giving 0.7125.
        assertEquals(50f + 0.75f * 950f, echo.getDelay(), 0.01f);
        assertEquals(0.75f * 0.95f, echo.getFeedback(), 0.0001f);
        touch(panel, MotionEvent.ACTION_UP, 150, 50);
        assertFalse(echo.isEnabled());

        // selecting another effect while held switches effect 1 off and the new one on
        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(echo.isEnabled());
        // The switch happens mid-touch, with the panel still held from the down at the centre.
        fxView.findViewById(R.id.fx_btn_2).performClick();
        MADEffect flanger = manager.effects.get(2);
        assertFalse(echo.isEnabled());
        assertTrue(flanger.isEnabled());
        touch(panel, MotionEvent.ACTION_UP, 100, 100);
        assertFalse(flanger.isEnabled());

        // effect 5 is locked until the all-FX product is bought
        View lockBtn = fxView.findViewById(R.id.lock_btn);
        assertEquals(View.GONE, lockBtn.getVisibility());
        fxView.findViewById(R.id.fx_btn_5).performClick();
        assertEquals(View.VISIBLE, lockBtn.getVisibility());
        MADGateEffect gate = (MADGateEffect) manager.effects.get(5);
        // The gate's values are saved first, so the test can show that the drag from (180, 20) to
        // (20, 180) changes none of them.
        float beats = gate.getBeats();
        float wet = gate.getWet();
        touch(panel, MotionEvent.ACTION_DOWN, 180, 20);
        touch(panel, MotionEvent.ACTION_MOVE, 20, 180);
        assertFalse(gate.isEnabled());
        assertEquals(beats, gate.getBeats(), 0f);
        assertEquals(wet, gate.getWet(), 0f);
        // The panel's xValue also stays 0 through the down and the move.
        assertEquals(0f, panel.xValue, 0f);
        touch(panel, MotionEvent.ACTION_UP, 20, 180);

        // the lock opens the shop for the all-FX product
        ShadowActivity shadowActivity = shadowOf(activity);
        // Each call pops one started intent, so this empty loop empties the queue, and the next
        // pop below returns only what the lock click started.
        while (shadowActivity.getNextStartedActivity() != null) {
            // drops what was started before (e.g. ads)
        }
        lockBtn.performClick();
        Intent intent = shadowActivity.getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Keys.allFxInApp, intent.getStringExtra("productId"));
    }
}
