package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.database.*;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.*;
import java.nio.*;
import java.nio.file.Files;

import ru.roman.superpoweredengine.MADPlayer;

/** SD Card pads (25-27) and mic pads (28-29). One test: AudioModel outlives a test method. */
@RunWith(RobolectricTestRunner.class)
public class SoundPadsTest {
    static String[][] rows;

    /** Stands in for MediaStore's provider. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "duration", "_data", "album_id"});
            for (String[] r : rows) c.addRow(new Object[]{1, r[0], r[1], 65000, r[2], 1});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static String wav(File f, int n) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 2);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.array());
        return f.getPath();
    }

    // The search filter runs on its own thread and posts back.
    static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void press(View pad) throws Exception {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        }
        idle();
    }

    static void assertPlays(String type, String path) throws Exception {
        Method m = AudioModel.class.getDeclaredMethod("getPlayerForPad", String.class);
        m.setAccessible(true);
        MADPlayer player = (MADPlayer) m.invoke(AudioModel.getInstance(), type);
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
        assertEquals(text, count, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first, ((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("01:05", ((TextView) row.findViewById(R.id.time_text_view)).getText().toString());
        return row;
    }

    @Test
    public void pickRecordAndDelete() throws Exception {
        ActivityController<LeftMenuActivity> controller = Robolectric.buildActivity(LeftMenuActivity.class).setup();
        idle();
        View page = controller.get().getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        AudioModel model = AudioModel.getInstance();
        View sdPad = page.findViewById(R.id.pad_26);
        assertEquals(View.VISIBLE, sdPad.findViewById(R.id.exist_indicator_image_view).getVisibility());
        assertEquals(R.drawable.user_pad_indicator_off, indicator(sdPad));

        press(sdPad);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SoundsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(26, intent.getIntExtra("padNum", -1));

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        rows = new String[][]{{"Kick Loop", "Alpha", wav(new File(dir, "k.wav"), 4000)},
                {"Snare Hit", "Beta Band", wav(new File(dir, "s.wav"), 3000)},
                {"Chill Pad", null, wav(new File(dir, "c.wav"), 2000)}};
        Robolectric.buildContentProvider(Media.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Activity picker = Robolectric.buildActivity(SoundsActivity.class, intent).setup().get();
        search(picker, "", 3, "Kick Loop");
        search(picker, "BETA", 1, "Snare Hit");
        search(picker, "chill", 1, "Chill Pad");
        search(picker, "kick", 1, "Kick Loop").performClick();
        assertTrue(picker.isFinishing());
        String path = model.presetManager.getPathToAudioFileOfPad(26);
        assertEquals(8044, new File(path).length());

        controller.pause().resume();
        assertEquals(R.drawable.user_pad_indicator_on, indicator(sdPad));
        press(sdPad);
        assertEquals(26, (int) model.playingPadMap.get("SD Card"));
        assertPlays("SD Card", path);

        // Mic pad: a press records, the next stops and plays the recording.
        View micPad = page.findViewById(R.id.pad_28);
        press(micPad);
        assertEquals(28, model.numOfMicRecording);
        Field f = AudioModel.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(model));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The recorder stand-in writes nothing: the test writes what the mic would.
        String recorded = wav(new File(recorder.getOutputPath()), 1000);
        press(micPad);
        assertEquals(-1, model.numOfMicRecording);
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(28, (int) model.playingPadMap.get("mic"));
        assertPlays("mic", recorded);
        assertEquals(R.drawable.user_pad_indicator_on, indicator(micPad));

        micPad.performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(recorded).exists());
        assertEquals(-1, (int) model.playingPadMap.get("mic"));
        assertEquals(R.drawable.user_pad_indicator_off, indicator(micPad));
    }
}
