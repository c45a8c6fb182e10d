package com.talmelor.livewallpaper.halloween.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WOW", "Boot Received");
        // Alarms set through AlarmManager are cleared on reboot, so the nearest expiry
        // notification is rescheduled from the database here. This receiver is enabled only once
        // scheduleNotification has run.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            calendar.add(Calendar.SECOND, 10);

            Date futureDate = calendar.getTime();

            // Check the nearest future scheduled notification and set the alarm based on the date
            NotificationCreator notificationCreator = new NotificationCreator(context);
            notificationCreator.setNearestFutureNotification();

            alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureDate.getTime(), pendingIntent);
        }
    }

}
