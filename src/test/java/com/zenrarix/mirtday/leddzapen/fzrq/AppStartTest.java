/*
 * Launches LeftMenuActivity through setup() on a fixed 800x480dp landscape mdpi screen, drains the
 * main looper, and checks the first screen and the start-up side effects. Only then does it draw
 * the window's decor view into a bitmap and save it.
 */
package com.zenrarix.mirtday.leddzapen.fzrq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenrarix.mirtday.leddzapen.fzrq.Activitys.LeftMenuActivity;
import com.zenrarix.mirtday.leddzapen.fzrq.Activitys.PadsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would and writes what its window shows to target/screen.png: the
 * README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStartTest {

    @Test
    public void startsOnThePadsPage() throws Exception {
        LeftMenuActivity activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        // setup() can leave posted main-thread work unrun, such as a committed fragment
        // transaction; idling here runs it before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PadsFragment);
        assertEquals(1, App.getAppPreferences().getInt("sessionCount", 0));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(6, shadowOf(alarms).getScheduledAlarms().size());

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in NATIVE graphics mode; the bitmap
        // takes the decor view's laid-out size, and at mdpi that is one pixel per dp.
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails with
        // FileNotFoundException if no target folder exists there.
        File file = new File("target", "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
