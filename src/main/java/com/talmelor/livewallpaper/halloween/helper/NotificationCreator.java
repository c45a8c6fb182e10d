/*
 * Schedules one reminder notification for the earliest expiry date among the wallpaper images in
 * the encrypted database. The constructor registers the channel and opens the database, so
 * setNearestFutureNotification works on any new instance. That method scans every image, picks the
 * earliest expiry date, works out when to fire and hands over to scheduleNotification.
 * scheduleNotification builds the notification, wraps it in a broadcast to NotificationPublisher,
 * sets an alarm and enables BootReceiver, so the alarm, which a reboot clears, can be set again.
 */
package com.talmelor.livewallpaper.halloween.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talmelor.livewallpaper.halloween.DatabaseHelper;
import com.talmelor.livewallpaper.halloween.R;
import com.talmelor.livewallpaper.halloween.WallpaperImage;
import com.talmelor.livewallpaper.halloween.activity.MainSetting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class NotificationCreator {
    /**
     * Used both to register the channel and to build notifications; on API 26+ they must match for
     * the notification to post.
     */
    public static String CHANNEL_ID = "MRPUMPKIN";
    /**
     * Used as the broadcast request code, so every call reuses one PendingIntent and a new alarm
     * replaces the old one.
     */
    public static int NOTIFICATION_ID = 23;
    private DatabaseHelper dbHelper = null;
    private Context context;

    public NotificationCreator(Context context) {
        this.context = context;

        createNotificationChannel(context);

        // Load the SQLCipher native libraries before opening the database.
        SQLiteDatabase.loadLibs(context);
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns true only when a fire time was picked and handed to scheduleNotification.
     */
    public boolean setNearestFutureNotification() {
        boolean ret = false;

        // Check the nearest future scheduled notification and set the alarm based on the date
        Date nearestDate = null;

        try {

            List<WallpaperImage> images = dbHelper.getAllWallpaperImages();
            for (int i = 0; i < images.size(); i++) {
                WallpaperImage wp = images.get(i);
                // Get the next closest expire date
                Date expireDate = wp.getExpiryDate();
                // Images without an expiry date are skipped; compareTo > 0 means the current pick
                // is later than this date.
                if (expireDate != null) {
                    if (nearestDate == null) {
                        nearestDate = expireDate;
                    } else {
                        if (nearestDate.compareTo(expireDate) > 0) {
                            nearestDate = expireDate;
                        }
                    }
                }
            }

            // If nearest expiry date is found then schedule notification
            if (nearestDate != null) {
                Calendar calendar = Calendar.getInstance();
                Date now = new Date();
                if (nearestDate.compareTo(now) > 0) {
                    // plus 10 hours
                    calendar.setTime(nearestDate);
                    // A future expiry fires 10 hours after the expiry moment: an expiry Date at
                    // midnight fires at 10:00 that day.
                    calendar.add(Calendar.HOUR, 10);
                    ret = true;
                } else {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                    // A past expiry fires 10 seconds from now only if it falls on today's date in
                    // the default time zone; an earlier day leaves ret false and schedules
                    // nothing.
                    if (fmt.format(nearestDate).equals(fmt.format(now))) {
                        calendar.setTime(now);
                        calendar.add(Calendar.SECOND, 10);
                        ret = true;
                    }
                }

                if (ret) {
                    scheduleNotification(calendar.getTime(), NOTIFICATION_ID, context.getString(R.string.notification_title_expiry), context.getString(R.string.notification_content_expiry), NotificationCompat.PRIORITY_DEFAULT);
                }
            }

        }
        catch (Exception ex) {

            // Exceptions are logged and swallowed, and ret keeps whatever value it had at that
            // moment.
            Log.d("WOW", "setNearestFutureNotification Error: " + ex.toString());
        }
        return ret;
    }

    public void scheduleNotification(Date notificationTime, int notificationId, String title, String content, int priority) {
        Intent intent = new Intent(context, MainSetting.class);
        // Tapping the notification opens MainSetting in a fresh task, clearing any existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 0);

        // Send Notification
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ghost_072_000)
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(priority)
            .setChannelId(CHANNEL_ID)
            .setContentIntent(activity)
            .setAutoCancel(true)
            .build();

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // FLAG_UPDATE_CURRENT swaps in the new extras when the PendingIntent already exists, so
        // the alarm delivers the latest notification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar c = Calendar.getInstance();
        c.setTime(notificationTime);

        long futureInMillis = c.getTimeInMillis();

        Log.d("WOW", "futureInMillis:" + futureInMillis);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; delivery waits until it is awake, and on newer platforms
        // set may be delayed.
        alarmManager.set(AlarmManager.RTC, futureInMillis, pendingIntent);

        // Enable boot receiver
        setBootNotification(true);
    }

    /**
     * DONT_KILL_APP keeps the app process running while the receiver's state changes.
     */
    public void setBootNotification(boolean enabled) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        if (enabled) {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.halloween_desc);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
