/*
 * Turns incoming Firebase messages into local notifications, but only while this app's process is
 * in the foreground. onMessageReceived reads the notification title and body, skips messages with
 * no body, and uses the app name when the title is missing. handleNotification builds a
 * notification with sound and vibration whose tap opens MainActivity on top of its parent stack.
 * isAppRunningOnForeground decides by scanning running processes for this package at foreground
 * importance.
 */
package com.elnotor.coloring.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elnotor.coloring.R;
import com.elnotor.coloring.activity.MainActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String LOG_TAG = getClass().getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both stay null when the message has no notification payload, so data-only messages
        // produce nothing.
        String title = null, content = null;
        if (isAppRunningOnForeground()) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                title = notification.getTitle();
                content = notification.getBody();
            }

            if (!StringUtils.isEmpty(content)) {
                if (StringUtils.isEmpty(title)) {
                    title = getResources().getString(R.string.app_name);
                }
                Intent intent = new Intent(this, MainActivity.class);
                handleNotification(title, content, intent);
            }
        }
    }

    private void handleNotification(String title, String messageBody, Intent notificationIntent) {
        // addNextIntentWithParentStack puts MainActivity's declared parents under it, so Back from
        // the opened screen follows that hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        // Whole seconds since the epoch serve as request code, so notifications from different
        // seconds get separate PendingIntents; two in the same second share one, and
        // FLAG_UPDATE_CURRENT updates it in place.
        int uniqueNotificationInt = (int) (System.currentTimeMillis() / 1000);
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(
                uniqueNotificationInt, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new android.support.v7.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(notificationPendingIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The same seconds-based value as id lets notifications pile up rather than replace each
        // other, unless two arrive within one second.
        int notificationId = (int) (System.currentTimeMillis() / 1000);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * True only if a running process has exactly this package name as its process name and
     * foreground importance; a null process list gives false, and a process with a name suffix
     * does not match.
     */
    private boolean isAppRunningOnForeground(){
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses != null) {
            String packageName = this.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        process.processName.equals(packageName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
