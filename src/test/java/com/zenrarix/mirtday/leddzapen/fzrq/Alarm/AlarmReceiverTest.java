/*
 * Robolectric tests that replay saved alarm intents straight into AlarmReceiver.onReceive and then
 * read what the shadow NotificationManager holds. Neither test schedules anything: both expect six
 * alarms to be in the shadow AlarmManager once the application exists. Each alarm's PendingIntent
 * gives back the Intent that a real firing would deliver. One test checks a single reminder's text
 * and tap target; the other checks that the notification switch and the isNotification extra each
 * stop posting.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenrarix.mirtday.leddzapen.fzrq.Activitys.LeftMenuActivity;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Reads the shadow's scheduled list afresh on every call; each entry's operation is the
     * PendingIntent the receiver would be fired with.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void firedAlarmPostsAReminderThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(6, alarms(app).size());

        // Alarm 2 is just one of the six; the expected text is looked up from this intent's own
        // notificationNum, so the test holds for whichever reminder that alarm carries.
        Intent fired = shadowOf(alarms(app).get(2).operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The -1 default makes a missing extra throw ArrayIndexOutOfBoundsException here instead
        // of matching some text by chance.
        String text = app.getResources().getStringArray(R.array.reminder_texts)[fired.getIntExtra("notificationNum", -1)];
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LeftMenuActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWithNotificationsOff() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceData.setNotificationEnable(app, false);
        assertEquals(6, alarms(app).size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app)) {
            new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        // Notifications on, but not a reminder alarm: still nothing.
        ResourceData.setNotificationEnable(app, true);
        // notificationNum 0 would otherwise select a text, so the still-empty manager afterwards
        // can only come from isNotification being false.
        Intent other = new Intent(app, AlarmReceiver.class).putExtra("isNotification", false).putExtra("notificationNum", 0);
        new AlarmReceiver().onReceive(app, other);
        assertEquals(0, shadowOf(manager).size());
    }
}
