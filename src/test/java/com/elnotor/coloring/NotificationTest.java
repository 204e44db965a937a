/*
 * Robolectric tests that check three things: leaving a picture partly coloured schedules three
 * reminder alarms, finishing or sharing it clears them, and incoming push messages become
 * notifications. The helpers read the shadows of the application's AlarmManager and
 * NotificationManager, so the tests can list, fire and inspect what the app scheduled or posted
 * without waiting real time. Each reminder test calls App.start before it colours through
 * ColoringTest. Reads of alarms and notifications sit inside App.waitFor conditions, because the
 * app schedules and posts them after the colouring call returns. The fired alarm's service is
 * built and started by hand, because nothing runs it on its own under Robolectric.
 */
package com.elnotor.coloring;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elnotor.coloring.activity.ColoringActivity;
import com.elnotor.coloring.activity.MainActivity;
import com.elnotor.coloring.fcm.MyFirebaseMessagingService;
import com.elnotor.coloring.service.ReminderService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders of unfinished work, and push messages.
 */
public class NotificationTest extends AppTestCase {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Ten minutes, 600,000 ms, added back to each measured delay. An alarm set for now +
     * 86,400,000 - 600,000 gives a delay of exactly DAY.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000L;

    /**
     * Shadow of the application's AlarmManager, through which the scheduled alarms are listed and
     * fired directly.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Every notification posted through the application's NotificationManager, as recorded by its
     * Robolectric shadow.
     */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Reads the Intent saved inside the notification's contentIntent PendingIntent and compares
     * its target class name with MainActivity.
     */
    static void assertOpensMainActivity(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void unfinishedWorkIsRemindedAndTheWeeklyReminderComesBack() throws Exception {
        App.start();
        // Read before colouring, so each measured delay is slightly long; the 60,000 ms tolerance
        // below absorbs the time colorAndLeave takes.
        long now = System.currentTimeMillis();
        ColoringTest.colorAndLeave("cat", ColoringTest.HEAD);
        // Colouring only the head leaves the cat unfinished, which is expected to set three
        // alarms.
        App.waitFor(() -> alarms().getScheduledAlarms().size() == 3);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Index 0 should be about 1 day away, 1 about 3 days and 2 about 7 days. The order of the
        // shadow's list is taken to match.
        for (int i = 0; i < 3; i++) {
            long delay = scheduled.get(i).getTriggerAtMs() - now + TEN_MINUTES;
            assertTrue(Math.abs(delay - new long[]{DAY, 3 * DAY, 7 * DAY}[i]) < 60000);
        }

        // The third alarm is the weekly one; firing it checks that it is set again.
        ShadowAlarmManager.ScheduledAlarm weekly = scheduled.get(2);
        alarms().fireAlarm(weekly);
        // Lets the broadcast sent by the fired alarm run before the started services are read.
        App.idle();
        // The receiver hands the alarm on to ReminderService (the other services are libraries').
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(intent -> intent.getComponent() != null).findFirst().get();
        assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, and that is what
        // posts the reminder.
        Robolectric.buildService(ReminderService.class, started).create().startCommand(0, 1);
        App.waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.you_have_uncompleted_work_come_back_and_finish_it_now),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertOpensMainActivity(notification);
        // Handling the alarm leaves three alarms scheduled again.
        App.waitFor(() -> alarms().getScheduledAlarms().size() == 3);
        // If the weekly alarm fired at T, the new third alarm must be at exactly T + 604,800,000
        // ms, counted from the old trigger rather than from the current time.
        assertEquals(weekly.getTriggerAtMs() + 7 * DAY, alarms().getScheduledAlarms().get(2).getTriggerAtMs());
    }

    @Test
    public void finishingOrSharingCancelsTheReminders() throws Exception {
        App.start();
        ColoringTest.colorAndLeave("cat", ColoringTest.HEAD);
        // An unfinished cat gives three alarms, which the next steps must clear.
        App.waitFor(() -> alarms().getScheduledAlarms().size() == 3);

        // Two of the cat's four regions filled: finished.
        ColoringTest.colorAndLeave("cat", ColoringTest.BODY);
        // Completing the picture removes every alarm.
        App.waitFor(() -> alarms().getScheduledAlarms().isEmpty());

        // A single tap leaves the dog unfinished, so the alarms return.
        ColoringTest.colorAndLeave("dog", new float[]{0.25f, 0.25f});
        App.waitFor(() -> alarms().getScheduledAlarms().size() == 3);
        // Reopening the dog, tapping a second point, pressing Done and pausing the screen is the
        // sharing path; the alarms must be gone afterwards.
        ActivityController<ColoringActivity> controller = ColoringTest.open("dog");
        ColoringTest.tap(ColoringTest.coloringView(controller.get()), new float[]{0.75f, 0.25f});
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.done_item));
        controller.pause();
        App.waitFor(() -> alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aPushMessageWithABodyIsShownWhileTheAppIsInFront() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with no title and the body "New pictures" gives one notification. Its title is
        // the app name and its big text is the body.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification(null, "New pictures")));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New pictures", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertOpensMainActivity(notification);

        // A message with a title but no body posts nothing; the count stays at 1.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Title", null)));
        assertEquals(1, notifications().size());

        // Reports the app's only process as background importance, so the next message arrives
        // while the app is not in front.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                service.getPackageName(), 1, new String[]{service.getPackageName()});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // Even with both title and body, no notification is added while the process is in the
        // background.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Title", "Body")));
        assertEquals(1, notifications().size());
    }
}
