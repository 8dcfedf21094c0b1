// Stand-in for the outside audio engine's player. It renders no sound: it opens the file (or reads
// an http address whole), reads the WAV header (and 16-bit PCM samples) for the duration and
// level, and moves a play position along the Robolectric-driven uptime clock.
package ru.roman.superpoweredengine;

import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class MADPlayer {

    private String path;
    private double durationMs;
    // 16-bit PCM data of the loaded WAV, or null when the sound is not plain PCM.
    private byte[] pcm;
    private int channels;
    private int sampleRate;

    private boolean playing;
    private boolean looping;
    private double positionMs;
    private long lastUpdate;

    private double startMs;
    private double endMs;
    private float volume = 1.0f;
    private boolean reverse;
    private double tempo = 1.0;
    private int pitchShiftCents;
    private boolean isTimeSync = true;

    /**
     * Opens a file, or the slice [offset, offset + length) of it when length > 0, and starts
     * playing it in a loop from the start of the loop window.
     */
    public void load(String path, int offset, int length) {
        stopAndClear();
        if (path == null) {
            return;
        }
        byte[] bytes;
        try {
            bytes = path.startsWith("http://") || path.startsWith("https://") ? fetch(path) : readBytes(path, offset, length);
        } catch (IOException e) {
            return;
        }
        if (!readWav(bytes)) {
            // Not a WAV: estimated as 128 kbit/s, that is 16 bytes per millisecond.
            this.durationMs = bytes.length / 16.0;
        }
        this.path = path;
        this.positionMs = windowStart();
        this.looping = true;
        this.playing = true;
        this.lastUpdate = SystemClock.uptimeMillis();
    }

    /**
     * Reads a sound at a network address whole. The read runs on a worker thread, as the real
     * engine's does, and the caller waits for it; any failure leaves the player stopped.
     */
    private static byte[] fetch(final String address) throws IOException {
        FutureTask<byte[]> task = new FutureTask<>(new Callable<byte[]>() {
            @Override
            public byte[] call() throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        return in.readAllBytes();
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readBytes(String path, int offset, int length) throws IOException {
        File file = new File(path);
        int size = length > 0 ? length : (int) file.length();
        byte[] bytes = new byte[size];
        InputStream in = new FileInputStream(file);
        try {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    throw new IOException("offset past end of " + path);
                }
                skipped += n;
            }
            int read = 0;
            while (read < size) {
                int n = in.read(bytes, read, size - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (read < size) {
                byte[] shorter = new byte[read];
                System.arraycopy(bytes, 0, shorter, 0, read);
                bytes = shorter;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    /**
     * Reads the RIFF/WAVE fmt and data chunks. Returns false when the bytes are not a WAV.
     */
    private boolean readWav(byte[] b) {
        if (b.length < 12 || !tag(b, 0, "RIFF") || !tag(b, 8, "WAVE")) {
            return false;
        }
        int format = 0;
        int bits = 0;
        int byteRate = 0;
        int pos = 12;
        while (pos + 8 <= b.length) {
            int size = int32(b, pos + 4);
            int body = pos + 8;
            if (tag(b, pos, "fmt ") && body + 16 <= b.length) {
                format = int16(b, body);
                this.channels = int16(b, body + 2);
                this.sampleRate = int32(b, body + 4);
                byteRate = int32(b, body + 8);
                bits = int16(b, body + 14);
            } else if (tag(b, pos, "data")) {
                if (byteRate <= 0) {
                    return false;
                }
                int dataSize = Math.min(size, b.length - body);
                this.durationMs = dataSize * 1000.0 / byteRate;
                if (format == 1 && bits == 16 && this.channels > 0) {
                    this.pcm = new byte[dataSize];
                    System.arraycopy(b, body, this.pcm, 0, dataSize);
                }
                return true;
            }
            // chunks are padded to an even size
            pos = body + size + (size & 1);
        }
        return false;
    }

    private static boolean tag(byte[] b, int pos, String tag) {
        for (int i = 0; i < 4; i++) {
            if (b[pos + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int int16(byte[] b, int pos) {
        return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8);
    }

    private static int int32(byte[] b, int pos) {
        return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8) | ((b[pos + 2] & 0xff) << 16) | ((b[pos + 3] & 0xff) << 24);
    }

    private double windowStart() {
        if (endMs > startMs) {
            return Math.min(startMs, durationMs);
        }
        return 0;
    }

    private double windowEnd() {
        if (endMs > startMs) {
            return Math.min(endMs, durationMs);
        }
        return durationMs;
    }

    /**
     * Moves the position by the time passed since the last update: wraps inside the loop window
     * while looping, otherwise stops at its end.
     */
    private void update() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            double rate = isTimeSync ? tempo : 1.0;
            positionMs += (now - lastUpdate) * rate;
            double start = windowStart();
            double end = windowEnd();
            if (positionMs >= end) {
                if (looping && end > start) {
                    positionMs = start + (positionMs - start) % (end - start);
                } else {
                    positionMs = end;
                    playing = false;
                }
            }
        }
        lastUpdate = now;
    }

    public void play(boolean synchronised) {
        update();
        if (path == null) {
            return;
        }
        // A finished pass starts again from the start of the window.
        if (positionMs >= windowEnd()) {
            positionMs = windowStart();
        }
        playing = true;
    }

    public void pause() {
        update();
        playing = false;
    }

    public void stopAndClear() {
        playing = false;
        looping = false;
        path = null;
        pcm = null;
        durationMs = 0;
        positionMs = 0;
    }

    public void exitLoop(boolean immediately) {
        update();
        looping = false;
        if (immediately) {
            playing = false;
        }
    }

    public boolean isPlaying() {
        update();
        return playing;
    }

    public boolean isLooping() {
        update();
        return looping;
    }

    public double getPositionPercent() {
        update();
        if (durationMs <= 0) {
            return 0;
        }
        return positionMs / durationMs;
    }

    public double getPositionMs() {
        update();
        return positionMs;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setTempo(double tempo, boolean masterTempo) {
        update();
        this.tempo = tempo;
    }

    public double getTempo() {
        return tempo;
    }

    public void setPitchShiftCents(int cents) {
        this.pitchShiftCents = cents;
    }

    public int getPitchShiftCents() {
        return pitchShiftCents;
    }

    /**
     * Loops only [startMs, endMs) when endMs > startMs; (0, 0) loops the whole sound.
     */
    public void setTime(double startMs, double endMs) {
        update();
        this.startMs = startMs;
        this.endMs = endMs;
        if (path != null && (positionMs < windowStart() || positionMs >= windowEnd())) {
            positionMs = windowStart();
        }
    }

    public void setIsTimeSync(boolean isTimeSync) {
        update();
        this.isTimeSync = isTimeSync;
    }

    public String getPath() {
        return path;
    }

    /**
     * Absolute sample level (0..1) of the channel near the play position, or 1 when there is no
     * PCM to read. Used by MADEngine's metering.
     */
    float levelOfChannel(int channel) {
        update();
        if (pcm == null) {
            return 1.0f;
        }
        int ch = Math.min(channel, channels - 1);
        int frameSize = channels * 2;
        int frames = pcm.length / frameSize;
        // the loudest sample in the 10 ms from the position
        int first = (int) (positionMs * sampleRate / 1000.0);
        int last = Math.min(frames, first + Math.max(1, sampleRate / 100));
        int max = 0;
        for (int i = first; i < last; i++) {
            int at = i * frameSize + ch * 2;
            int sample = Math.abs((short) int16(pcm, at));
            if (sample > max) {
                max = sample;
            }
        }
        return Math.min(1.0f, max / 32767f);
    }
}
