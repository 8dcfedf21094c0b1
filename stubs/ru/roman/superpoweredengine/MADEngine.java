// Stand-in for the outside audio engine. It renders no sound: it keeps its players and effects,
// meters the playing players, and "records" by timing the recording and writing that much
// silence as a 16-bit PCM mono 44100 Hz WAV.
package ru.roman.superpoweredengine;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import ru.roman.superpoweredengine.MADEffects.MADEffect;

public class MADEngine {

    private static final int RECORD_SAMPLE_RATE = 44100;

    ArrayList<MADPlayer> players = new ArrayList<MADPlayer>();
    ArrayList<MADEffect> effects = new ArrayList<MADEffect>();
    MADPlayer masterPlayer;

    private String recordPath;
    private long recordStart;
    private boolean recording;

    public void addPlayer(MADPlayer player) {
        players.add(player);
    }

    public void addEffect(MADEffect effect) {
        effects.add(effect);
    }

    /**
     * Level of the loudest playing player on the channel: its volume times its sample level near
     * the play position. 0 when nothing plays.
     */
    public float getMeteringFromChannel(int channel) {
        float level = 0.0f;
        for (MADPlayer player : players) {
            if (player.isPlaying()) {
                level = Math.max(level, player.getVolume() * player.levelOfChannel(channel));
            }
        }
        return level;
    }

    /**
     * The master the other players follow; null unsyncs.
     */
    public void syncWithMasterPlayer(MADPlayer player) {
        masterPlayer = player;
    }

    public void startRecord(String path) {
        recordPath = path;
        recordStart = SystemClock.uptimeMillis();
        recording = true;
    }

    /**
     * Writes the recorded time as a silent WAV at the path given to startRecord.
     */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        float seconds = getRecordingTime();
        recording = false;
        File file = new File(recordPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        int dataSize = Math.round(seconds * RECORD_SAMPLE_RATE) * 2;
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                out.write(wavHeader(dataSize));
                out.write(new byte[dataSize]);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("MADEngine", "can't write " + recordPath, e);
        }
    }

    private static byte[] wavHeader(int dataSize) {
        byte[] h = new byte[44];
        putTag(h, 0, "RIFF");
        putInt(h, 4, 36 + dataSize, 4);
        putTag(h, 8, "WAVE");
        putTag(h, 12, "fmt ");
        putInt(h, 16, 16, 4);
        putInt(h, 20, 1, 2); // PCM
        putInt(h, 22, 1, 2); // mono
        putInt(h, 24, RECORD_SAMPLE_RATE, 4);
        putInt(h, 28, RECORD_SAMPLE_RATE * 2, 4); // byte rate
        putInt(h, 32, 2, 2); // block align
        putInt(h, 34, 16, 2); // bits per sample
        putTag(h, 36, "data");
        putInt(h, 40, dataSize, 4);
        return h;
    }

    private static void putTag(byte[] b, int pos, String tag) {
        for (int i = 0; i < 4; i++) {
            b[pos + i] = (byte) tag.charAt(i);
        }
    }

    private static void putInt(byte[] b, int pos, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[pos + i] = (byte) (value >> (8 * i));
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Seconds since startRecord while recording, 0 otherwise.
     */
    public float getRecordingTime() {
        if (!recording) {
            return 0.0f;
        }
        return (SystemClock.uptimeMillis() - recordStart) / 1000.0f;
    }
}
