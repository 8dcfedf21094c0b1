package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import ru.roman.superpoweredengine.MADPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * SD Card pads (25-27) pick a device sound; mic pads (28-29) record. One test, as AudioModel and
 * its preset manager (and so the files folder) outlive a test method.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPadsTest {
    static String[][] rows;

    /** Stands in for MediaStore's provider ("media"). */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "duration", "_data", "album_id"});
            for (int i = 0; i < rows.length; i++) c.addRow(new Object[]{i, rows[i][0], rows[i][1], 65000, rows[i][2], 1});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static File wav(File f, int samples) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.array());
        return f;
    }

    static void idle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
    }

    static void press(View pad) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        }
        idle();
    }

    static RecyclerView search(SoundsActivity picker, String text, int count) {
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText(text);
        idle();
        RecyclerView list = picker.findViewById(R.id.sounds_recycler_view);
        assertEquals(text, count, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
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

    @Test
    public void pickRecordAndDelete() throws Exception {
        ActivityController<LeftMenuActivity> controller = Robolectric.buildActivity(LeftMenuActivity.class).setup();
        LeftMenuActivity activity = controller.get();
        idle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        AudioModel model = AudioModel.getInstance();
        View sdPad = page.findViewById(R.id.pad_26);
        assertEquals(View.VISIBLE, sdPad.findViewById(R.id.exist_indicator_image_view).getVisibility());
        assertEquals(R.drawable.user_pad_indicator_off, indicator(sdPad));
        assertFalse(model.presetManager.isSDSoundWithNum(26));

        // An empty SD Card pad opens the picker for that pad.
        press(sdPad);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(26, intent.getIntExtra("padNum", -1));

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        rows = new String[][]{
                {"Kick Loop", "Alpha", wav(new File(dir, "kick.wav"), 4000).getPath()},
                {"Snare Hit", "Beta Band", wav(new File(dir, "snare.wav"), 3000).getPath()},
                {"Chill Pad", null, wav(new File(dir, "chill.wav"), 2000).getPath()}};
        Robolectric.buildContentProvider(Media.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SoundsActivity picker = Robolectric.buildActivity(SoundsActivity.class, intent).setup().get();

        search(picker, "", 3);
        search(picker, "BETA", 1);
        search(picker, "chill", 1);
        RecyclerView list = search(picker, "kick", 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        String path = model.presetManager.getPathToAudioFileOfPad(26);
        assertEquals(8044, new File(path).length());

        // Back on the pads page the pad shows its sound and the next press plays it.
        controller.pause().resume();
        assertEquals(R.drawable.user_pad_indicator_on, indicator(sdPad));
        press(sdPad);
        assertEquals(26, (int) model.playingPadMap.get("SD Card"));
        assertPlays("SD Card", path);

        // Mic pad: press records, press again stops and plays the recording.
        View micPad = page.findViewById(R.id.pad_28);
        press(micPad);
        assertEquals(28, model.numOfMicRecording);
        Field f = AudioModel.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(model));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The recorder stand-in writes no file: the test writes what the mic would.
        File recorded = wav(new File(recorder.getOutputPath()), 1000);
        press(micPad);
        assertEquals(-1, model.numOfMicRecording);
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(28, (int) model.playingPadMap.get("mic"));
        assertPlays("mic", recorded.getPath());

        // Long press + delete removes the sound and clears the indicator.
        micPad.performLongClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(recorded.exists());
        assertFalse(model.presetManager.isSDSoundWithNum(28));
        assertEquals(-1, (int) model.playingPadMap.get("mic"));
        assertEquals(R.drawable.user_pad_indicator_off, indicator(micPad));
    }
}
