package com.talmelor.livewallpaper.halloween.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WOW", "Boot Received");
        // Alarms set through AlarmManager are cleared on reboot, so the nearest expiry
        // notification is rescheduled from the database here. This receiver is enabled only once
        // scheduleNotification has run.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Check the nearest future scheduled notification and set the alarm based on the date
            NotificationCreator notificationCreator = new NotificationCreator(context);
            notificationCreator.setNearestFutureNotification();
        }
    }

}
