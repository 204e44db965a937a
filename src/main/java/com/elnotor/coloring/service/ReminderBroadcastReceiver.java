/*
 * Forwards each broadcast to ReminderService by pointing the same intent at that service, and
 * starts it with startWakefulService so a wake lock is held until the service calls
 * completeWakefulIntent.
 */
package com.elnotor.coloring.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class ReminderBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), ReminderService.class.getName());
        intent.setComponent(comp);
        startWakefulService(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
