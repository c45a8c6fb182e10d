/*
 * Checks WallpaperImageManager's bundled bitmap sets, its debug record list, drawable conversion,
 * the LastUpdateTime stamp and saving an image row. Each set is expected as a SparseArray keyed 0,
 * 1, 2 and so on, with known widths. The stamp tests read the setting straight from a
 * DatabaseHelper on the same application.
 */
package com.talmelor.livewallpaper.halloween;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.util.SparseArray;
import com.talmelor.livewallpaper.halloween.model.ImageRecord;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperImageManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WallpaperImageManager manager = new WallpaperImageManager(app);

    /**
     * Keys must run from 0 without gaps, so a dropped or reordered resource shows up as a key or
     * width mismatch.
     */
    private static void assertWidths(SparseArray<Bitmap> list, int... widths) {
        assertEquals(widths.length, list.size());
        for (int i = 0; i < widths.length; i++) {
            assertEquals(i, list.keyAt(i));
            assertEquals(widths[i], list.get(i).getWidth());
        }
    }

    @Test
    public void drawableSetsLoadInKeyOrder() {
        // Each width identifies the drawable expected at that position.
        assertWidths(manager.getFrontBitmapList(), 50, 30, 30, 50, 30, 50);
        assertWidths(manager.getBackBitmapList(), 200);
        assertWidths(manager.getOtherBitmapList(), 18);
        assertWidths(manager.getChargeBitmapList(), 220);
        assertWidths(manager.getSleepBitmapList(), 50);
        assertWidths(manager.getLightBitmapList(), 220, 210);
    }

    @Test
    public void debugRecordsPointAtOpenableResources() throws Exception {
        // The URI is built from the package name and the resource's type and entry name, not from
        // its numeric id.
        assertEquals("android.resource://com.talmelor.livewallpaper.halloween/drawable/bat_030_004",
                WallpaperImageManager.resourceToUri(app, R.drawable.bat_030_004).toString());
        List<ImageRecord> records = manager.getDebugImageRecordList();
        // Seven records with ids starting at 1; each picture string must open through the content
        // resolver and decode to the expected width.
        assertEquals(7, records.size());
        int[] widths = {50, 30, 30, 50, 30, 50, 40};
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, records.get(i).getId());
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(records.get(i).getPicture()))) {
                assertEquals(widths[i], BitmapFactory.decodeStream(in).getWidth());
            }
        }
    }

    @Test
    public void drawableToBitmapKeepsBitmapOrDrawsAtIntrinsicSize() {
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A BitmapDrawable yields its own bitmap, not a copy.
        assertSame(bmp, WallpaperImageManager.drawableToBitmap(new BitmapDrawable(app.getResources(), bmp)));
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(12);
        shape.setIntrinsicHeight(8);
        shape.getPaint().setColor(Color.RED);
        // Other drawables are drawn onto a new bitmap at their intrinsic size, painted through to
        // the last pixel (11, 7).
        Bitmap drawn = WallpaperImageManager.drawableToBitmap(shape);
        assertEquals(12, drawn.getWidth());
        assertEquals(8, drawn.getHeight());
        assertEquals(Color.RED, drawn.getPixel(11, 7));
    }

    @Test
    public void lastUpdateTimeIsWrittenFromFirstCall() {
        DatabaseHelper db = new DatabaseHelper(app);
        WallpaperImageManager.SetLastUpdateTime(db);
        String value = db.getSetting("LastUpdateTime").getValue();
        assertTrue(value, value.matches("\\d{14}"));
        assertTrue(value.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        WallpaperImageManager.SetLastUpdateTime(db);
        // A second call updates the one row instead of adding another.
        assertEquals(1, db.getSettingsCount());

        // An afternoon stamp keeps its hour on the 24-hour clock.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Moves the default zone so the local hour is 14: with a UTC hour of 20 the zone is GMT-6.
        // Characters 8 and 9 hold the hour, so a 12-hour format would show 02 there.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour)));
        try {
            WallpaperImageManager.SetLastUpdateTime(db);
            assertEquals("14", db.getSetting("LastUpdateTime").getValue().substring(8, 10));
        } finally {
            // The original zone is restored so later tests are unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void saveUpdatesRowAndStampsTimeEvenOnFailure() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addWallpaperImage(new WallpaperImage("a", "d", new byte[] {1}, 1, "", 1));
        db.addWallpaperImage(new WallpaperImage("b", "d", new byte[] {1}, 1, "", 2));
        WallpaperImage a = db.getWallpaperImage("a");
        a.setIsShow(0);
        // A successful save returns true, changes the row and writes the stamp.
        assertTrue(WallpaperImageManager.saveWallpaperImage(db, a));
        assertEquals(0, db.getWallpaperImage("a").getIsShow());
        assertNotNull(db.getSetting("LastUpdateTime").getValue());

        // The stamp is deleted first, so the check after the failing save proves that call wrote
        // it again.
        db.deleteSetting(db.getSetting("LastUpdateTime"));
        WallpaperImage b = db.getWallpaperImage("b");
        // Renaming b to a name already in use makes the update fail.
        b.setName("a");
        assertFalse(WallpaperImageManager.saveWallpaperImage(db, b));
        assertNotNull(db.getSetting("LastUpdateTime").getValue());
    }
}
