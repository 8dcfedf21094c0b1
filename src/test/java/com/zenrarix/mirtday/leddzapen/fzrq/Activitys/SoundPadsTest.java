/*
 * Checks user pads that take sounds from the device's audio library and pads that record from the
 * microphone, then a SoundsAdapter row that is rebound while its cover is still loading. The Media
 * provider answers the picker's query from the static rows array, so a test fills rows before the
 * picker opens. idle() alternates looper time with real sleeps so the filter's worker thread and
 * layout both progress. press() sends a touch down and up to a pad. assertPlays reaches
 * AudioModel's private player lookup by reflection to compare the playing path.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.Audio;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.SoundsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Semaphore;

import ru.roman.superpoweredengine.MADPlayer;

// Pads 25-27: SD Card, 28-29: mic. AudioModel outlives tests, so one test uses it.
@RunWith(RobolectricTestRunner.class)
public class SoundPadsTest {
    /**
     * Rows of title, artist and file path returned by Media. It must be set before the provider is
     * queried.
     */
    static String[][] rows;

    /**
     * Registered under the "media" authority, so the picker's library query reaches it. Each row
     * gets a fixed duration of 65000 ms. Writes are ignored, and getType returns null.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"title", "artist", "duration", "_data"});
            // Column order matches the projection: title, artist, duration, then the path from the
            // third entry of the row.
            for (String[] r : rows) c.addRow(new Object[]{r[0], r[1], 65000, r[2]});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // Any bytes play.
    static String file(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        // Writes size zero bytes after creating any missing folders and returns the path, so a
        // test can check size later.
        Files.write(f.toPath(), new byte[size]);
        return f.getPath();
    }

    // The filter has its own thread; layout needs frames.
    static void idle() throws Exception {
        // 30 passes of 20 ms looper time plus a 10 ms sleep: 600 ms of virtual time and at least
        // 300 ms of real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    static void press(View pad) throws Exception {
        // Down then up at (5, 5) inside the pad, with the same timestamp, so it counts as a tap.
        for (int a : new int[]{ACTION_DOWN, ACTION_UP}) pad.dispatchTouchEvent(obtain(0, 0, a, 5, 5, 0));
        idle();
    }

    static void assertPlays(String type, int num, String path) {
        var model = AudioModel.getInstance();
        // playingPadMap is keyed by pad type, and its value is the number of the pad that type is
        // playing.
        assertEquals(num, (int) model.playingPadMap.get(type));
        MADPlayer player = callInstanceMethod(model, "getPlayerForPad", ClassParameter.from(String.class, type));
        assertTrue(player.isPlaying());
        assertEquals(path, player.getPath());
    }

    static int indicator(View pad) {
        return shadowOf(((ImageView) pad.findViewById(R.id.exist_indicator_image_view)).getDrawable()).getCreatedFromResId();
    }

    static View search(Activity picker, String text, int count, String first) throws Exception {
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText(text);
        idle();
        RecyclerView list = picker.findViewById(R.id.sounds_recycler_view);
        // The search text is the assertion message, so a failure shows which query gave the wrong
        // count.
        assertEquals(text, count, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first, ((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
        return row;
    }

    @Test
    public void pickRecordAndDelete() throws Exception {
        var main = Robolectric.buildActivity(LeftMenuActivity.class).setup();
        idle();
        View page = main.get().getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        var model = AudioModel.getInstance();
        // Pad 26 is in the SD Card range, so tapping it while empty opens the sound picker with
        // its number.
        View sdPad = page.findViewById(R.id.pad_26);
        press(sdPad);
        var intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SoundsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(26, intent.getIntExtra("padNum", 0));

        var app = RuntimeEnvironment.getApplication();
        // Only "Kick Loop" points at a real file, 8044 bytes long. The other two paths are bare
        // names, and "Chill" has no artist.
        rows = new String[][]{{"Kick Loop", "Alpha", file(new File(app.getCacheDir(), "k.mp3"), 8044)},
                {"Snare Hit", "Beta Band", "s.wav"}, {"Chill", null, "c.wav"}};
        Robolectric.buildContentProvider(Media.class).create("media");
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        var picker = Robolectric.buildActivity(SoundsActivity.class, intent).setup().get();
        search(picker, "", 3, "Kick Loop");
        // A search builds its list off the UI thread; the shown one changes only when published.
        var sounds = picker.<RecyclerView>findViewById(R.id.sounds_recycler_view).getAdapter();
        callInstanceMethod(Filter.class, ((Filterable) sounds).getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, "zzz"));
        // Only performFiltering ran, without publishing, so all 3 rows are still shown.
        assertEquals(3, sounds.getItemCount());
        // "BETA" finds "Beta Band" by artist in a different case, so matching covers artists and
        // ignores case.
        search(picker, "BETA", 1, "Snare Hit");
        // Choosing a row finishes the picker, and pad 26 now resolves to a file with the picked
        // file's length.
        search(picker, "kick", 1, "Kick Loop").performClick();
        assertTrue(picker.isFinishing());
        String path = model.presetManager.getPathToAudioFileOfPad(26);
        assertEquals(8044, new File(path).length());

        // Pausing and resuming makes the pads page refresh, which shows the filled indicator.
        main.pause().resume();
        assertEquals(R.drawable.user_pad_indicator_on, indicator(sdPad));
        press(sdPad);
        assertPlays("SD Card", 26, path);

        View micPad = page.findViewById(R.id.pad_28);
        press(micPad);
        // The first tap on a mic pad starts recording and stores that pad's number. The value -1
        // means no pad is recording.
        assertEquals(28, model.numOfMicRecording);
        // The private recorder is read by reflection to learn where it was told to write.
        var recorder = shadowOf((MediaRecorder) getField(model, "mRecorder"));
        // Robolectric's recorder writes no file.
        String recorded = file(new File(recorder.getOutputPath()), 4000);
        // The second tap stops recording, resets the recorder, and plays the take on pad 28.
        press(micPad);
        assertEquals(-1, model.numOfMicRecording);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        assertPlays("mic", 28, recorded);
        assertEquals(R.drawable.user_pad_indicator_on, indicator(micPad));

        // A long press asks before deleting. button1 is the positive button, and it removes the
        // file, stops the mic pad and turns its indicator off.
        micPad.performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(new File(recorded).exists());
        assertEquals(-1, (int) model.playingPadMap.get("mic"));
        assertEquals(R.drawable.user_pad_indicator_off, indicator(micPad));

        // A take with no audio: stop() throws, and the pad can record again.
        setField(model, "mRecorder", new MediaRecorder() {
            @Override public void stop() { throw new RuntimeException("stop failed"); }
        });
        press(micPad);
        // Even though stop failed, the pad leaves recording state, so the third tap starts a new
        // take.
        press(micPad);
        assertEquals(-1, model.numOfMicRecording);
        press(micPad);
        assertEquals(28, model.numOfMicRecording);
    }

    // A row bound again while its old cover still loads keeps its new audio's cover.
    @Test
    public void reboundRowKeepsItsOwnCover() throws Exception {
        // Starts with no permits, so the first audio's cover load blocks until the test releases
        // it.
        var gate = new Semaphore(0);
        var list = new ArrayList<Audio>(List.of(new Audio("Old", "", 0, "o") {
            @Override public Bitmap getCoverBitmap() {
                gate.acquireUninterruptibly();
                return Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            }
        }, new Audio("New", "", 0, "n") {
            @Override public Bitmap getCoverBitmap() { return null; }
        }));
        // The second argument is null because this check only binds rows.
        RecyclerView.Adapter adapter = new SoundsAdapter(list, null);
        var window = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(window), 0);
        window.setContentView(holder.itemView);
        adapter.bindViewHolder(holder, 0);
        // The same holder is bound to the blocked "Old" audio and then at once to "New", whose
        // cover is null.
        adapter.bindViewHolder(holder, 1);
        idle();
        // Releasing lets Old's bitmap arrive late. The row must still show the launcher icon
        // chosen for New's missing cover.
        gate.release();
        idle();
        ImageView cover = holder.itemView.findViewById(R.id.cover_image);
        assertEquals(R.mipmap.ic_launcher, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }
}
