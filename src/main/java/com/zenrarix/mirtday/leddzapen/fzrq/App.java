/*
 * Sets up process-wide state at start: it keeps the application context for static access, counts
 * launches, saves the version code in private preferences and schedules six reminder alarms. An
 * inner lifecycle tracker counts started activities to detect when the app leaves or returns to
 * the foreground. On leaving it pauses the pad loop and stops the simple player, and on return it
 * resumes the pads, unless background mode is on.
 */
package com.zenrarix.mirtday.leddzapen.fzrq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.zenrarix.mirtday.leddzapen.fzrq.Alarm.AlarmReceiver;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.SimplePlayer;

import java.io.File;

/**
 * Holds the application context from onCreate; each activity start sets it again, to the same
 * application context, so no finished activity is kept.
 */
public class App extends Application {
    /**
     * Both static getters read this field, so they are meant for use after onCreate has run.
     */
    private static Context context;

    public App() {
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Same preferences file that onCreate writes, so sessionCount and oldVersionCode can be read
     * from it.
     */
    public static SharedPreferences getAppPreferences() {
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate() {
        super.onCreate();

        App.context = getApplicationContext();

        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

        // Counts launches: a missing value starts at 0, so the first run stores 1.
        int sessionCount = prefs.getInt("sessionCount", 0);
        sessionCount = sessionCount + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sessionCount", sessionCount);
        editor.apply();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            // Overwritten on every launch, so it holds the installed version code, not one from an
            // earlier install.
            editor.putInt("oldVersionCode", versionCode);
            editor.apply();

            // Runs only when package info is found; the alarms are rescheduled on every launch.
            createNotification(this);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Deletes children before their directory, since a directory must be empty to be deleted; a
     * plain file is deleted directly.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    public static void createNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Four days in milliseconds: 4 * 24 * 3600000 = 345600000, within int range.
            long intervalMillis = 4 * 24 * 3600000;
            // Alarm i fires (i + 1) intervals from now: i = 0 at 4 days, i = 5 at 24 days.
            for (int i = 0; i < 6; i++) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.putExtra("isNotification", false);
                intent.putExtra("notificationNum", i);
                // Cancels any alarm held under request code i, so each launch replaces the six
                // alarms instead of adding more; extras play no part in matching pending intents.
                PendingIntent cancelIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (cancelIntent != null) alarmManager.cancel(cancelIntent);

                intent.putExtra("isNotification", true);
                PendingIntent penIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                long timeStart = System.currentTimeMillis();
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeStart + (i + 1) * intervalMillis, penIntent);
            }
        }
    }

    class AppLifecycleTracker implements ActivityLifecycleCallbacks {
        /**
         * Count of started, not yet stopped activities; it goes from 0 to 1 when the app comes to
         * the foreground and back to 0 when it leaves.
         */
        private int numStarted = 0;
        /**
         * Remember what the tracker itself paused, so that only that audio is resumed.
         */
        private boolean isLoopPaused = false;
        private boolean isSimplePaused = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (numStarted == 0) {
                Log.d("AppLifecycleTracker", "app went to foreground");

                if (!ResourceData.backgroundMode(getApplicationContext())) {
                    if (isLoopPaused) AudioModel.getInstance().playPadsAfterPause();
                    if (isSimplePaused) {
                        SimplePlayer simplePlayer = AudioModel.getInstance().simplePlayer;
                    }

                    isLoopPaused = false;
                    isSimplePaused = false;
                }
            }
            numStarted++;
            context = activity.getApplicationContext();

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // An activity is stopped after the next one has started, so switching activities never
            // lets the count reach 0.
            numStarted--;
            if (numStarted == 0) {
                Log.d("AppLifecycleTracker", "app went to background");

                // In background mode audio keeps playing and no flag is set.
                if (ResourceData.backgroundMode(getApplicationContext())) return;

                if (AudioModel.getInstance().isPlayerPlays()) {
                    AudioModel.getInstance().pausePads();
                    isLoopPaused = true;
                }
                if (AudioModel.getInstance().simplePlayer != null && AudioModel.getInstance().simplePlayer.isPlaying()) {
                    AudioModel.getInstance().simplePlayer.stop();
                    isSimplePaused = true;
                }


            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
