/*
 * Drives the MainSetting activity under Robolectric against a real DatabaseHelper. Each test
 * starts from the images seeded by WallpaperImageManager.PrepareImages, gives one row an Until ten
 * days ahead and another an Until two days past, then builds the activity. Clicking a row and
 * idling the main looper brings up the ItemDialog fragment, whose AlertDialog the tests inspect
 * and click; results are read back from the database, not from the views. The RewardedAd fill flag
 * and the default locale are process-wide, so noAds restores both after every test, whether it
 * passes or fails.
 */
package com.talmelor.livewallpaper.halloween.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.talmelor.livewallpaper.halloween.DatabaseHelper;
import com.talmelor.livewallpaper.halloween.R;
import com.talmelor.livewallpaper.halloween.WallpaperImage;
import com.talmelor.livewallpaper.halloween.WallpaperImageManager;
import com.talmelor.livewallpaper.halloween.dialog.ItemDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The image list, ItemDialog and the unlock by rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingTest {
    // Rows are ordered by sequence: 0..10 free, 11..14 locked (coffin first).
    private static final int FREE = 0, DATED = 1, EXPIRED = 2, LOCKED = 11;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes it, so noAds can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Tests write rows through it before the activity starts and read the results back through it
     * after clicks.
     */
    private DatabaseHelper db;
    private MainSetting screen;
    private ListView list;

    /**
     * Formats today plus the given days as yyyy-MM-dd in Locale.US, so expected strings keep ASCII
     * digits and the Gregorian calendar even after a test switches the default locale; inDays(-2)
     * gives the day before yesterday.
     */
    private static String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Reads every image again on each call, so it reflects what the code under test last saved;
     * the position constants assume this list is in sequence order.
     */
    private WallpaperImage row(int position) {
        return db.getAllWallpaperImages().get(position);
    }

    /**
     * Reads the row, replaces only its ShowCriteria and writes it back, so its other columns keep
     * their stored values.
     */
    private void setCriteria(int position, String criteria) {
        WallpaperImage image = row(position);
        image.setShowCriteria(criteria);
        db.updateWallpaperImage(image);
    }

    @Before
    public void openList() {
        db = new DatabaseHelper(app);
        // The criteria below must be set after the images are seeded and before the activity is
        // built, so that the activity sees them when it sets up.
        WallpaperImageManager.PrepareImages(db, app.getResources());
        setCriteria(DATED, "<ShowCriteria><Unlock>30</Unlock><Until>" + inDays(10) + "</Until></ShowCriteria>");
        // Two days past: listShowsEveryImageAndLocksExpiredOnes expects this row to come back
        // reset to a bare Unlock of 0, hidden and locked.
        setCriteria(EXPIRED, "<ShowCriteria><Unlock>30</Unlock><Until>" + inDays(-2) + "</Until></ShowCriteria>");
        // setup() runs the activity through create, start and resume, so the list is filled before
        // it is looked up.
        screen = Robolectric.buildActivity(MainSetting.class).setup().get();
        list = (ListView) screen.findViewById(R.id.listImages);
    }

    @After
    public void noAds() {
        // The flag is static, so a test that turned fill on would otherwise leave later tests
        // served with ads.
        RewardedAd.fillForTest(false);
        Locale.setDefault(locale);
    }

    /**
     * The click posts a fragment transaction; only after the main looper is idled can the
     * ItemDialog be found by its tag and its AlertDialog be read.
     */
    private AlertDialog open(int position) {
        shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
        ItemDialog dialog = (ItemDialog) screen.getSupportFragmentManager().findFragmentByTag("ItemDialog");
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Turns the two sections into one string: both visible gives videoshow, only the watch section
     * gives video, only the show checkbox gives show, and neither gives an empty string.
     */
    private String visible(AlertDialog dialog) {
        return (dialog.findViewById(R.id.rlWatchVideo).getVisibility() == View.VISIBLE ? "video" : "")
                + (dialog.findViewById(R.id.rlShow).getVisibility() == View.VISIBLE ? "show" : "");
    }

    @Test
    public void listShowsEveryImageAndLocksExpiredOnes() {
        ListAdapter adapter = list.getAdapter();
        assertEquals(15, adapter.getCount());
        // Adapter items are maps keyed by title, in the same order as the database rows.
        assertEquals(app.getString(R.string.image_name_ghost), ((Map<?, ?>) adapter.getItem(0)).get("title"));
        assertEquals(app.getString(R.string.image_name_deathgod), ((Map<?, ?>) adapter.getItem(14)).get("title"));
        WallpaperImage expired = row(EXPIRED);
        // The expired Until is dropped: the criteria become a bare Unlock of 0, the show flag is
        // cleared and the row is locked.
        assertEquals("<Unlock>0</Unlock>", expired.getShowCriteria());
        assertEquals(0, expired.getIsShow());
        assertTrue(expired.getLocked());

        AlertDialog dialog = open(FREE);
        assertEquals(app.getString(R.string.image_name_ghost), ((TextView) dialog.findViewById(R.id.txt_title)).getText());
    }

    @Test
    public void dialogShowsLockedDatedAndFreeStates() {
        // A locked row shows only the watch section, labelled for unlocking.
        AlertDialog locked = open(LOCKED);
        assertEquals("video", visible(locked));
        assertEquals(app.getString(R.string.watch_video_unlock), ((Button) locked.findViewById(R.id.btn_watchvideo)).getText());
        locked.dismiss();

        // A row with a future Until shows both sections, labels the button for extending and shows
        // the Until date in the same yyyy-MM-dd form as the stored criteria.
        AlertDialog dated = open(DATED);
        assertEquals("videoshow", visible(dated));
        assertEquals(app.getString(R.string.watch_video_extend), ((Button) dated.findViewById(R.id.btn_watchvideo)).getText());
        assertEquals("Until: " + inDays(10), ((TextView) dated.findViewById(R.id.txt_unlock)).getText().toString());
        dated.dismiss();

        assertEquals("show", visible(open(FREE)));
    }

    @Test
    public void saveStoresShowFlagAndStampsWhileCancelStoresNothing() {
        AlertDialog dialog = open(FREE);
        ((CheckBox) dialog.findViewById(R.id.checkbox_show)).setChecked(false);
        // Cancel with the box cleared must leave the show flag at 1 and write no LastUpdateTime.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, row(FREE).getIsShow());
        assertNull(db.getSetting("LastUpdateTime"));

        dialog = open(FREE);
        ((CheckBox) dialog.findViewById(R.id.checkbox_show)).setChecked(false);
        ListAdapter before = list.getAdapter();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, row(FREE).getIsShow());
        // Only the length of the stored stamp is checked, not its value.
        assertEquals(14, db.getSetting("LastUpdateTime").getValue().length());
        // A different adapter shows that the list was rebuilt after saving.
        assertNotSame(before, list.getAdapter());
    }

    @Test
    public void rewardUnlocksOnlyWhenAnAdIsServed() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        AlertDialog dialog = open(LOCKED);
        Button watch = (Button) dialog.findViewById(R.id.btn_watchvideo);
        // No ad is filled by default, so the button starts disabled and the load failure is shown
        // in a toast; clicking it anyway leaves the row locked.
        assertFalse(watch.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No ad was served"));
        watch.performClick();
        assertTrue(row(LOCKED).getLocked());
        dialog.dismiss();

        // Fill is turned on before the dialog opens, because the dialog loads its ad when it
        // opens.
        RewardedAd.fillForTest(true);
        // A locale with its own digits and calendar still stores and reads the date as yyyy-MM-dd.
        Locale.setDefault(Locale.forLanguageTag("th-TH-u-nu-thai"));
        dialog = open(LOCKED);
        watch = (Button) dialog.findViewById(R.id.btn_watchvideo);
        assertTrue(watch.isEnabled());
        ListAdapter before = list.getAdapter();
        watch.performClick();
        ShadowLooper.idleMainLooper();

        WallpaperImage unlocked = row(LOCKED);
        // The reward grants 30 days from today, and the stored date must equal the US-formatted
        // inDays(30) even under the Thai locale.
        assertEquals("<ShowCriteria><Unlock>30</Unlock><Until>" + inDays(30) + "</Until></ShowCriteria>",
                unlocked.getShowCriteria());
        assertFalse(unlocked.getLocked());
        // Exactly one alarm is scheduled once the image is unlocked.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertNotSame(before, list.getAdapter());
        // The dialog closes itself after the reward, so its fragment is gone.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ItemDialog"));
    }
}
