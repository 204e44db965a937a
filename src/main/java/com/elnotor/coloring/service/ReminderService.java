/*
 * Does the reminder work for intents passed on by ReminderBroadcastReceiver, on the worker thread
 * that IntentService provides. An intent with no action is dropped at once. Otherwise, on KitKat
 * and later, the intent is handed to DataManager.rescheduleReminder, and if the action is the
 * reminder action a notification that opens MainActivity is posted. At the end the service
 * releases the wake lock the receiver acquired.
 */
package com.elnotor.coloring.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnotor.coloring.R;
import com.elnotor.coloring.activity.MainActivity;
import com.elnotor.coloring.helper.DataManager;

import org.apache.commons.lang3.StringUtils;

public class ReminderService extends IntentService {

    /**
     * A fixed request code, so each reminder reuses the same PendingIntent slot instead of
     * creating a new one.
     */
    public static final int REMINDER_REQUEST_CODE = 10001;
    /**
     * A fixed id, so a new reminder replaces any reminder notification still shown instead of
     * adding a second one.
     */
    public static final int REMINDER_NOTIFICATION_ID = 1;

    public ReminderService() {
        super("com.elnotor.coloring.reminder_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (StringUtils.isEmpty(action)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reschedule alarm on Android KitKat and above
            DataManager.getManager().rescheduleReminder(intent);
        }

        // send notification
        if (StringUtils.equals(action, DataManager.REMINDER_INTENT_ACTION)) {
            String alertTitle = getString(R.string.app_name);
            String alertMessage = getString(R.string.you_have_uncompleted_work_come_back_and_finish_it_now);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // FLAG_UPDATE_CURRENT refreshes the existing PendingIntent, and FLAG_ONE_SHOT lets it
            // fire only once.
            PendingIntent mainPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            REMINDER_REQUEST_CODE,
                            new Intent(this, MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            // Auto-cancel removes the notification when it is tapped, and the big-text style shows
            // the whole message when the notification is expanded.
            NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(alertTitle)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(alertMessage))
                    .setContentText(alertMessage)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            notBuilder.setContentIntent(mainPendingIntent);
            Notification notification = notBuilder.build();
            nm.notify(REMINDER_NOTIFICATION_ID, notification);
        }

        // Release the wake lock provided by the BroadcastReceiver.
        ReminderBroadcastReceiver.completeWakefulIntent(intent);
    }
}
