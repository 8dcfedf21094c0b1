/*
 * Robolectric tests that start the main activity, take the view of the fragment in the content
 * frame, and press its pads, buttons and seek bars. They check the shared AudioModel: which pad of
 * each type playingPadMap says is playing, and the state of that type's MADPlayer, reached by
 * reflection. The main looper is idled after each touch so that posted work runs before the
 * assertions.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

import ru.roman.superpoweredengine.MADPlayer;

/**
 * The pads page of the preloaded preset (pads 0-4 drums, 5-9 bass, 10-14 melody, 15-18 vocal,
 * 19 drums, 20-24 fx, 25-27 SD Card, 28-29 mic), driven through its views.
 */
@RunWith(RobolectricTestRunner.class)
public class PadsTest {
    private AudioModel model;
    private View page;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume.
        LeftMenuActivity activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        // Runs pending main-thread work, such as fragment transactions, so the fragment's view
        // exists before it is looked up.
        idle();
        page = activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        model = AudioModel.getInstance();
        // AudioModel outlives a test: start each one with nothing playing.
        model.resetPads();
    }

    private static void idle() {
        // Runs only tasks that are due now; it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pass(int ms) {
        // Moves the looper's clock forward by ms and runs the delayed tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View pad(int num) {
        // Pad views are found by the resource name "pad_N" at run time.
        return page.findViewById(page.getResources().getIdentifier("pad_" + num, "id", page.getContext().getPackageName()));
    }

    private void touch(int num, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at (10, 10) in the pad's own coordinates, with the same down time and event
        // time.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        pad(num).dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private void press(int num) {
        touch(num, MotionEvent.ACTION_DOWN);
        touch(num, MotionEvent.ACTION_UP);
    }

    private MADPlayer player(String type) throws Exception {
        // getPlayerForPad is private, so it is called by reflection.
        Method m = AudioModel.class.getDeclaredMethod("getPlayerForPad", String.class);
        m.setAccessible(true);
        return (MADPlayer) m.invoke(model, type);
    }

    private int playing(String type) {
        // Unboxing throws NullPointerException if the map has no entry for the type.
        return model.playingPadMap.get(type);
    }

    @Test
    public void pressPlaysAndNextPressStops() throws Exception {
        // Labels are shown in upper case, for example "DRUMS" for the drums type.
        assertEquals("DRUMS", ((TextView) pad(0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("SD CARD", ((TextView) pad(25).findViewById(R.id.nameTextView)).getText().toString());
        press(0);
        assertEquals(0, playing("drums"));
        MADPlayer player = player("drums");
        assertTrue(player.isPlaying());
        // Comparing the position before and after 300 ms of clock time shows that playback moves
        // forward.
        double start = player.getPositionPercent();
        pass(300);
        assertTrue(player.getPositionPercent() > start);
        // A second press of the pad that is playing stops it and sets its type to -1.
        press(0);
        assertEquals(-1, playing("drums"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void oneshotButtonPlaysItsSound() throws Exception {
        page.findViewById(R.id.oneshot_btn_3).performClick();
        // oneshots is a private field, so it is read by reflection.
        java.lang.reflect.Field field = AudioModel.class.getDeclaredField("oneshots");
        field.setAccessible(true);
        MADPlayer oneshot = ((java.util.List<MADPlayer>) field.get(model)).get(3);
        assertTrue(oneshot.isPlaying());
        // The one-shot sound is read from the app's own package file.
        assertEquals(page.getContext().getPackageResourcePath(), oneshot.getPath());
    }

    @Test
    public void anotherPadOfTheTypeReplacesIt() throws Exception {
        // Pads 5 and 7 are both bass, so the second press takes over the bass slot.
        press(5);
        press(7);
        assertEquals(7, playing("bass"));
        assertTrue(player("bass").isPlaying());
        // Pad 19 is drums like pad 1. Only the drums slot changes, and bass stays at 7.
        press(19);
        press(1);
        assertEquals(1, playing("drums"));
        assertEquals(7, playing("bass"));
    }

    @Test
    public void fxPadPlaysWhileHeld() throws Exception {
        // An fx pad plays only while the finger is down, so the clock is moved forward with the
        // pad still held.
        touch(21, MotionEvent.ACTION_DOWN);
        pass(200);
        assertEquals(21, playing("fx"));
        assertTrue(player("fx").isPlaying());
        touch(21, MotionEvent.ACTION_UP);
        assertEquals(-1, playing("fx"));
        assertFalse(player("fx").isPlaying());
    }

    @Test
    public void autoplayStartsOnePadPerTypeAndResetStopsAll() throws Exception {
        page.findViewById(R.id.autoplay_btn).performClick();
        idle();
        for (String type : new String[]{"drums", "bass", "melody", "vocal"}) {
            int num = playing(type);
            assertTrue(type, num >= 0);
            // The chosen pad must belong to the type it plays under.
            assertEquals(type, model.presetManager.getNameOfPad(num));
            assertTrue(type, player(type).isPlaying());
        }
        // Fx pads play only while held; user pads without a sound are skipped.
        assertEquals(-1, playing("fx"));
        assertEquals(-1, playing("SD Card"));
        assertEquals(-1, playing("mic"));

        page.findViewById(R.id.reset_btn).performClick();
        idle();
        // Checks every type in the map, including fx, SD Card and mic.
        for (String type : model.playingPadMap.keySet()) {
            assertEquals(type, -1, playing(type));
            assertFalse(type, player(type).isPlaying());
        }
    }

    @Test
    public void tempoPitchAndVolumeReachThePlayer() throws Exception {
        press(10);
        MADPlayer player = player("melody");
        ((SeekBar) page.findViewById(R.id.tempo_seek_bar)).setProgress(70);
        // Progress 70 gives 120 bpm and tempo 1.2; progress 50 gives tempo 1.0 below.
        assertEquals(120, model.getBpm());
        assertEquals(1.2, player.getTempo(), 1e-9);
        assertEquals("Tempo 120", ((TextView) page.findViewById(R.id.tempo_text_view)).getText().toString());

        ((SeekBar) page.findViewById(R.id.pitch_seek_bar)).setProgress(24);
        // Progress 12 gives 0 cents, as checked below. Progress 24 gives trans 112, 120 cents and
        // the label "+12".
        assertEquals(112, model.getTrans());
        assertEquals(120, player.getPitchShiftCents());
        assertEquals("Pitch +12", ((TextView) page.findViewById(R.id.pitch_text_view)).getText().toString());

        // Pad 10 is in volume line 0.
        ((SeekBar) page.findViewById(R.id.volume_seek_bar_0)).setProgress(40);
        // Progress 40 of 100 gives volume 0.4 on both the player and its line.
        assertEquals(0.4f, player.getVolume(), 1e-6);
        assertEquals(0.4f, model.getVolumeForLine(0), 1e-6);

        ((SeekBar) page.findViewById(R.id.tempo_seek_bar)).setProgress(50);
        ((SeekBar) page.findViewById(R.id.pitch_seek_bar)).setProgress(12);
        ((SeekBar) page.findViewById(R.id.volume_seek_bar_0)).setProgress(100);
        // Putting the seek bars back to 50, 12 and 100 restores the neutral values.
        assertEquals(1.0, player.getTempo(), 1e-9);
        assertEquals(0, player.getPitchShiftCents());
        assertEquals(1.0f, player.getVolume(), 1e-6);
    }

    @Test
    public void reverseModeMarksThePad() throws Exception {
        View mark = pad(6).findViewById(R.id.reverseImageView);
        assertEquals(View.GONE, mark.getVisibility());
        // Turns reverse mode on; the second click below turns it off.
        page.findViewById(R.id.reverse_btn).performClick();
        press(6);
        // In reverse mode the press marks the pad and does not play it.
        assertTrue(model.getIsReverse(6));
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(-1, playing("bass"));

        page.findViewById(R.id.reverse_btn).performClick();
        press(6);
        assertEquals(6, playing("bass"));
        // Once marked, the pad plays in reverse when pressed after reverse mode is off.
        assertTrue(player("bass").isReverse());

        page.findViewById(R.id.reset_btn).performClick();
        // Reset also clears the reverse marks and hides the icon.
        assertFalse(model.getIsReverse(6));
        assertEquals(View.GONE, mark.getVisibility());
    }
}
