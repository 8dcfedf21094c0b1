/*
 * Static helpers shared by the model and store code: resource colors, time text, a one-button
 * alert, the recordings folder, audio extensions, file copying, runtime permission checks and two
 * boolean settings. Both settings live in the "app_preferences" file, the same file Store writes
 * purchases to, and each defaults to true when unset.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;

import com.zenrarix.mirtday.leddzapen.fzrq.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceData {

    /**
     * Returns 0 when the lookup throws, for example on an unknown resource id.
     */
    public static int getColor(Context context, int resource) {
        try {
            return ResourcesCompat.getColor(context.getResources(), resource, null);
        } catch (Exception e) {
            return 0;
        }
    }

    @SuppressLint("DefaultLocale")
    public static String timeString(float time) {
        // Example 3725.5 s: hours 1, minutes (int)(125.5) / 60 = 2, seconds 3725 % 60 = 5, giving
        // "01:02:05". Under an hour, 75 s gives "01:15". The cast applies to the difference before
        // the integer division.
        float minutes_t = time / 60;
        int hours = (int)(minutes_t / 60);
        int minutes = 0;
        if (hours > 0) {
            minutes = (int)(time - (float)hours * 60 * 60) / 60;
        } else {
            minutes = (int)minutes_t;
        }
        int seconds = (int)time % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * A null context is ignored; the dialog can be dismissed by back press, and OK simply cancels
     * it.
     */
    public static void showSimpleAlert(Context context, String title, String message) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
        .setMessage(message)
        .setCancelable(true)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public static File getMainRecordersPath() {
        // The folder is "MixpadsSound" inside the public Music directory; mkdir creates only that
        // last level and its result is not checked.
        File recorderFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + File.separator + "MixpadsSound");
        if (!recorderFile.exists()) {
            recorderFile.mkdir();
        }
        return recorderFile;
    }

    public static String[] getSupportedFormats() {
        // A new array each call; each extension appears in lower and upper case with its dot,
        // because callers build exact file names from it.
        return new String[]{".wav", ".WAV", ".mp3", ".MP3", ".m4a", ".M4A"};
    }

    public static String getPathExtension(String path) {
        // Returns the text after the last dot, without the dot: "song.mp3" gives "mp3", "a." gives
        // "a" because split drops trailing empty parts, and "/dir.v2/file" gives "v2/file".
        String[] array = path.split("\\.");
        return array[array.length - 1];
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream; the output stream is closed
     * before the input stream, each in its own finally.
     */
    public static void copy(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                // A copy that fails part way leaves no target behind, and the caller hears of it.
                dst.delete();
                throw e;
            } finally {
                out.close();
            }
        } finally {
	    in.close();
       }
    }

    public static boolean hasPermissions(Context context, String... permissions){
        // Below API 23, or with a null context or permission list, the answer is true without any
        // check.
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean backgroundMode(Context context) {
        SharedPreferences preference = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        return preference.getBoolean("backgroundMode", true);
    }

    public static void setBackgroundMode(Context context, boolean value) {
        SharedPreferences preference = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("backgroundMode", value);
        editor.apply();
    }

    public static boolean notificationEnable(Context context) {
        SharedPreferences preference = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        return preference.getBoolean("notificationEnable", true);
    }

    public static void setNotificationEnable(Context context, boolean value) {
        SharedPreferences preference = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("notificationEnable", value);
        editor.apply();
    }

}
