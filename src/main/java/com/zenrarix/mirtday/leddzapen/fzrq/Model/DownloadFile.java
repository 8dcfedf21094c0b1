/*
 * Downloads a zip from a URL into a file on a worker thread, unpacks its files flat into a folder,
 * then writes an empty marker file there. Each stage is posted to the delegate through a
 * main-looper Handler: start, then progress in whole percents, then success or an error message.
 * The cancel flag is written by the caller's thread and read by the worker at each chunk and each
 * zip entry. When an IOException is thrown, the zip and the folder are deleted, so a folder never
 * holds the marker without every entry having been written.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import android.os.Handler;
import android.os.Looper;

import com.zenrarix.mirtday.leddzapen.fzrq.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches a preset archive on its own thread, then unpacks it into the preset's folder. The
 * delegate hears about it on the main thread.
 */
public class DownloadFile implements Runnable {

    // Written into the folder after a complete unpack; Preset.isDownload looks for it.
    public static final String completeFileName = ".complete";

    private String url;
    private File zipFile;
    private File folder;
    private DownloadFileDelegate delegate;
    /**
     * Bound to the main looper here, so every callback runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler;
    /**
     * Volatile because cancel() runs on the caller's thread while the worker reads it.
     */
    private volatile boolean isCancelled;

    /**
     * Does no I/O; nothing happens until start(). A null delegate is allowed, and then nothing is
     * posted.
     */
    public DownloadFile(String url, File zipFile, File folder, DownloadFileDelegate delegate) {
        this.url = url;
        this.zipFile = zipFile;
        this.folder = folder;
        this.delegate = delegate;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        // A plain thread runs run(), so start() returns at once.
        new Thread(this).start();
    }

    /**
     * The worker stops at its next read and reports downloadError("Cancel").
     */
    public void cancel() {
        this.isCancelled = true;
    }

    @Override
    public void run() {
        // Posted before any network work, so the UI can show the download before the first byte
        // arrives.
        this.post(new Runnable() {
            @Override
            public void run() {
                delegate.downloadStart();
            }
        });
        try {
            this.fetch();
            this.unpack();
            // A cancel that lands after the last entry was read still counts: the marker is not
            // written and the error path clears the folder.
            if (this.isCancelled) {
                throw new IOException("Cancel");
            }
            // The marker is written last, after every entry, so a folder that has it is fully
            // unpacked.
            new File(this.folder, completeFileName).createNewFile();
            // The archive is only needed for unpacking and is removed once it is done.
            this.zipFile.delete();
            this.post(new Runnable() {
                @Override
                public void run() {
                    delegate.downloadSuccess();
                }
            });
        } catch (IOException e) {
            // No partial files stay: the folder of a preset that is not downloaded holds nothing
            // else.
            this.zipFile.delete();
            ((App) App.getAppContext()).deleteRecursive(this.folder);
            // A cancel is reported as "Cancel" whichever exception came out; otherwise
            // String.valueOf turns a null message into "null" instead of throwing.
            final String error = this.isCancelled ? "Cancel" : String.valueOf(e.getMessage());
            this.post(new Runnable() {
                @Override
                public void run() {
                    delegate.downloadError(error);
                }
            });
        }
    }

    private void fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
        // Both limits are 15 s: one for connecting and one for each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any non-200 reply becomes an IOException such as "HTTP 404", so it goes down the
            // error path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server gives no length; then the percent branch never runs and
            // only the final 1.0 is posted.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(this.zipFile);
            try {
                byte[] buf = new byte[8192];
                long read = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buf)) > 0) {
                    if (this.isCancelled) {
                        throw new IOException("Cancel");
                    }
                    out.write(buf, 0, len);
                    read += len;
                    // Reports each whole percent once.
                    if (total > 0 && (int) (read * 100 / total) > lastPercent) {
                        // Example: if total is 20000, the 8192-byte reads give 40%, 81% and 100%,
                        // posting 0.4096, 0.8192 and 1.0.
                        lastPercent = (int) (read * 100 / total);
                        this.postProgress(read / (float) total);
                    }
                }
                // Covers an unknown length, or a stream that ended short of it, so the delegate
                // still gets full progress once.
                if (lastPercent < 100) {
                    this.postProgress(1.0f);
                }
            } finally {
                // Both streams are closed even when a cancel throws mid-loop, so the zip file can
                // be deleted afterwards.
                out.close();
                in.close();
            }
        } finally {
            // Also runs after a non-200 reply.
            connection.disconnect();
        }
    }

    private void unpack() throws IOException {
        // mkdirs returns false when the folder already exists, so its result is not checked; if
        // the folder can't be made, the FileOutputStream below throws.
        this.folder.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(this.zipFile));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            // getNextEntry places the stream at that entry's data; the inner read loop stops at
            // the end of the entry.
            while ((entry = in.getNextEntry()) != null) {
                if (this.isCancelled) {
                    throw new IOException("Cancel");
                }
                // Directory entries hold no data, and the name flattening below makes folders
                // unnecessary.
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the file name is kept, so every file lands in the preset's folder.
                File file = new File(this.folder, new File(entry.getName()).getName());
                // A file of the same name that already exists is overwritten.
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The value is a fraction from 0 to 1, boxed to Float for the interface.
     */
    private void postProgress(final float progress) {
        this.post(new Runnable() {
            @Override
            public void run() {
                delegate.downloadProgress(progress);
            }
        });
    }

    private void post(Runnable runnable) {
        // With no delegate, the download runs without any callbacks.
        if (this.delegate != null) {
            this.handler.post(runnable);
        }
    }

    /**
     * Every method is called on the main thread through the handler.
     */
    public interface DownloadFileDelegate {
        void downloadStart();
        void downloadProgress(Float progress);
        void downloadError(String error);
        void downloadSuccess();
    }
}
