package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * One audio entry of the device's media store, as the sound picker lists it.
 */
public class Audio {
    private String title;
    private String artist;
    private long duration;
    private String path;

    /**
     * duration is in milliseconds; a null title or artist is kept as an empty string.
     */
    public Audio(String title, String artist, long duration, String path) {
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.duration = duration;
        this.path = path;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    /**
     * The length as text, e.g. "03:25".
     */
    public String getDuration() {
        return ResourceData.timeString((float) this.duration / 1000.0f);
    }

    public String getPath() {
        return this.path;
    }

    /**
     * The picture embedded in the file, or null when it has none. Reads the file, so call it off
     * the UI thread.
     */
    public Bitmap getCoverBitmap() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this.path);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) {
                return null;
            }
            return BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            // The file is missing or not a media file.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) { }
        }
    }
}
