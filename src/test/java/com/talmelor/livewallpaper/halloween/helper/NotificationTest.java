/*
 * Checks how NotificationCreator.setNearestFutureNotification picks the earliest future Until date
 * among the stored images and schedules one alarm at 10:00 that day. Firing that alarm must post
 * the expiry notification on channel MRPUMPKIN, which opens MainSetting, and BootReceiver must
 * schedule the same alarm again after a boot. untilInDays writes each dated row through a new
 * DatabaseHelper on the shared application, and the assertions read Robolectric's shadow
 * AlarmManager and NotificationManager.
 */
package com.talmelor.livewallpaper.halloween.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talmelor.livewallpaper.halloween.DatabaseHelper;
import com.talmelor.livewallpaper.halloween.R;
import com.talmelor.livewallpaper.halloween.WallpaperImage;
import com.talmelor.livewallpaper.halloween.activity.MainSetting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/** The expiry notification and its rescheduling after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same service the code under test schedules on, so its shadow lists their alarms.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Stores an image unlocked until today plus the given days; returns that day's midnight. */
    private Calendar untilInDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // Formatted in the default locale, which these tests leave unchanged.
        String until = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        new DatabaseHelper(app).addWallpaperImage(new WallpaperImage("img" + days, "desc", new byte[0], 1,
                "<ShowCriteria><Unlock>30</Unlock><Until>" + until + "</Until></ShowCriteria>", days));
        // Cleared to midnight so that callers can add hours to get an exact trigger time.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    @Test
    public void nearestExpiryAlarmPostsNotificationThatOpensMainSetting() throws Exception {
        untilInDays(5);
        // Of the two dated rows, the one three days ahead is nearer, so its day at midnight plus
        // 10 hours must be the trigger time.
        Calendar nearest = untilInDays(3);
        assertTrue(new NotificationCreator(app).setNearestFutureNotification());

        assertEquals(1, scheduled().size());
        ScheduledAlarm alarm = scheduled().get(0);
        nearest.add(Calendar.HOUR, 10);
        assertEquals(nearest.getTimeInMillis(), alarm.getTriggerAtMs());
        // Scheduling also enables BootReceiver, so the alarm can be set again after a reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        // Firing the alarm and idling the looper runs its pending intent, which posts the
        // notification.
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(app.getString(R.string.notification_title_expiry), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_content_expiry), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("MRPUMPKIN", n.getChannelId());
        // Tapping the notification opens MainSetting.
        assertEquals(MainSetting.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void expiryEarlierTodayNotifiesInTenSeconds() {
        untilInDays(0);
        long now = System.currentTimeMillis();
        assertTrue(new NotificationCreator(app).setNearestFutureNotification());
        // For an Until of today the alarm is expected ten seconds after now, with 2000 ms of slack
        // for the time the call takes.
        assertEquals(now + 10000, scheduled().get(0).getTriggerAtMs(), 2000);
    }

    @Test
    public void pastDayOrNoDatedImageSetsNothing() {
        NotificationCreator creator = new NotificationCreator(app);
        // With no dated image the call returns false; a date already past also gives false, and
        // neither case schedules an alarm.
        assertFalse(creator.setNearestFutureNotification());
        untilInDays(-1);
        assertFalse(creator.setNearestFutureNotification());
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void bootReschedulesNearestExpiryNotification() {
        Calendar nearest = untilInDays(2);
        // onReceive is called directly instead of by sending the broadcast.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        nearest.add(Calendar.HOUR, 10);
        // Only the notification's alarm: nothing sends the boot broadcast again.
        assertEquals(1, scheduled().size());
        ScheduledAlarm alarm = scheduled().get(0);
        // The alarm targets NotificationPublisher, which posts the notification when the alarm
        // fires.
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(nearest.getTimeInMillis(), alarm.getTriggerAtMs());
    }
}
