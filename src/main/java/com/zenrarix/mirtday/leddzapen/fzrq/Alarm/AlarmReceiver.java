/*
 * Turns a reminder alarm broadcast into a notification. It checks the flag extra and the settings
 * switch, picks the reminder text by its number, creates the channel on Android O and later, and
 * posts a notification that opens LeftMenuActivity.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenrarix.mirtday.leddzapen.fzrq.Activitys.LeftMenuActivity;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

/**
 * Receives the reminder alarms of App.createNotification and posts the reminder numbered by
 * notificationNum (0..5), unless notifications are turned off in the settings.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra("isNotification", false)) return;
        if (!ResourceData.notificationEnable(context)) return;

        // The number picks the text and is both the PendingIntent request code and the
        // notification id, so a reminder replaces only an earlier one with the same number.
        int notificationNum = intent.getIntExtra("notificationNum", 0);
        String[] texts = context.getResources().getStringArray(R.array.reminder_texts);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so doing this on every alarm
            // is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A tap opens the app on its launcher activity.
        Intent openIntent = new Intent(context, LeftMenuActivity.class);
        // CLEAR_TOP reuses a running LeftMenuActivity; NEW_TASK is needed because a receiver's
        // context is not an activity.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationNum, openIntent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(texts[notificationNum])
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Ids 0..5 keep one notification per reminder text.
        notificationManager.notify(notificationNum, builder.build());
    }
}
