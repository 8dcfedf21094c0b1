/*
 * Checks the settings page and its neighbours in LeftMenuActivity's menu. The switches write
 * through ResourceData, the privacy policy opens and closes, like-us starts a view intent, and
 * background mode decides whether leaving the activity pauses the pads. setUp builds and idles the
 * activity for each test. selectMenu picks a menu item by its id and drains the looper so the new
 * page is in flContent. openSettings uses it and asserts the settings fragment is shown. The
 * controller is kept so one test can drive pause, stop, start and resume.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept so lifecycle transitions can be driven after setUp.
     */
    private ActivityController<LeftMenuActivity> controller;
    private LeftMenuActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(LeftMenuActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    private void selectMenu(int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // findItem looks the item up by id, not by position, so the order of the menu does not
        // matter here.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View openSettings() {
        selectMenu(R.id.menu_settings);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(page instanceof SettingsFragment);
        return page.getView();
    }

    @Test
    public void switchesShowAndChangeTheStoredValues() {
        // The stored values are set before the page opens, so the switches' initial states show
        // they are read from storage.
        ResourceData.setBackgroundMode(activity, false);
        ResourceData.setNotificationEnable(activity, true);
        View page = openSettings();
        Switch background = page.findViewById(R.id.background_mode_switch);
        Switch notification = page.findViewById(R.id.notification_switch);
        assertFalse(background.isChecked());
        assertTrue(notification.isChecked());

        // Each click toggles its switch and must write the new value straight to storage, with no
        // further step.
        background.performClick();
        notification.performClick();
        assertTrue(ResourceData.backgroundMode(activity));
        assertFalse(ResourceData.notificationEnable(activity));

        // A second click flips the stored value back.
        background.performClick();
        assertFalse(ResourceData.backgroundMode(activity));
    }

    @Test
    public void privacyPolicyOpensFromSettingsAndBackClosesIt() {
        openSettings().findViewById(R.id.privacy_policy_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertTrue(policy.findViewById(R.id.policy_text_view).getVisibility() == View.VISIBLE);
        policy.findViewById(R.id.back_btn).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void likeUsOpensTheStoreLink() {
        selectMenu(R.id.menu_like_us);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data must end with the store's details path for this app's own package name.
        assertTrue(intent.getDataString().endsWith("details?id=" + activity.getPackageName()));
        // Like-us is not a page: the pads page stays.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PadsFragment);
    }

    @Test
    public void backgroundModeDecidesWhetherLeavingPausesThePads() {
        AudioModel audioModel = AudioModel.getInstance();
        ResourceData.setBackgroundMode(activity, false);
        // Pad 0 is started so there is something that leaving could pause.
        audioModel.pressOnPad(0);
        assertTrue(audioModel.isPlayerPlays());

        // With background mode off, stopping the activity pauses the pads and resuming plays them
        // again.
        controller.pause().stop();
        assertTrue(audioModel.isPadsPaused());
        assertFalse(audioModel.isPlayerPlays());
        controller.start().resume();
        assertFalse(audioModel.isPadsPaused());
        assertTrue(audioModel.isPlayerPlays());

        ResourceData.setBackgroundMode(activity, true);
        // With background mode on, the same pause and stop leave the pads playing.
        controller.pause().stop();
        assertFalse(audioModel.isPadsPaused());
        assertTrue(audioModel.isPlayerPlays());
        controller.start().resume();
        assertTrue(audioModel.isPlayerPlays());
    }
}
