/*
 * Runs DatabaseHelper against Robolectric's file storage. Settings and wallpaper images are added,
 * read by id and by name, updated and deleted, and a duplicate setting name is refused. Dropping
 * or upgrading the database leaves empty tables that still work. Each test gets a fresh
 * application, so counts begin at zero.
 */
package com.talmelor.livewallpaper.halloween;

import static org.junit.Assert.*;

import android.content.Context;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void storesReadsUpdatesAndDeletesSettingsAndImages() {
        DatabaseHelper db = new DatabaseHelper(app);
        Setting s = new Setting(0, "speed", "5");
        db.addSetting(s);
        // addSetting writes the new row id back into the passed object.
        assertTrue(s.getID() > 0);
        assertEquals("5", db.getSetting(s.getID()).getValue());
        assertEquals(s.getID(), db.getSetting("speed").getID());
        // Missing ids and missing names give null rather than throwing.
        assertNull(db.getSetting(s.getID() + 1));
        assertNull(db.getSetting("none"));

        s.setValue("7");
        // updateSetting returns the number of rows changed: 1 here, and 0 for an id that was never
        // stored.
        assertEquals(1, db.updateSetting(s));
        assertEquals("7", db.getAllSettings().get(0).getValue());
        assertEquals(0, db.updateSetting(new Setting(99, "x", "y")));

        // The image called late is added first yet is read back second, so the list is not in
        // insertion order.
        db.addWallpaperImage(new WallpaperImage("late", "d2", new byte[] {3}, 0, "<Unlock>0</Unlock>", 9));
        db.addWallpaperImage(new WallpaperImage("early", "d1", new byte[] {1, 2}, 1, "", 2));
        List<WallpaperImage> images = db.getAllWallpaperImages();
        assertEquals("early", images.get(0).getName());
        assertEquals("late", images.get(1).getName());
        // Criteria of Unlock 0 with no date mark the image locked.
        assertTrue(images.get(1).getLocked());
        WallpaperImage early = db.getWallpaperImage("early");
        assertArrayEquals(new byte[] {1, 2}, early.getData());
        assertEquals(1, early.getIsShow());
        assertEquals(2, early.getSequence());
        assertEquals("early", db.getWallpaperImage(early.getID()).getName());
        assertNull(db.getWallpaperImage("none"));
        assertNull(db.getWallpaperImage(999));

        early.setDescription("new");
        assertEquals(1, db.updateWallpaperImage(early));
        assertEquals("new", db.getWallpaperImage("early").getDescription());

        // Deleting one of two images leaves 1, and deleting the only setting leaves 0.
        db.deleteWallpaperImage(early);
        db.deleteSetting(s);
        assertEquals(1, db.getWallpaperImagesCount());
        assertEquals(0, db.getSettingsCount());
    }

    @Test
    public void duplicateSettingNameAddsNoRow() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addSetting(new Setting(0, "a", "1"));
        Setting dup = new Setting(0, "a", "2");
        db.addSetting(dup);
        // The refused insert sets the id to -1 and keeps the first row with its value.
        assertEquals(-1, dup.getID());
        assertEquals(1, db.getSettingsCount());
        assertEquals("1", db.getSetting("a").getValue());
    }

    @Test
    public void dropDatabaseAndUpgradeStartEmpty() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addSetting(new Setting(0, "a", "1"));
        db.addWallpaperImage(new WallpaperImage("i", "d", new byte[] {1}, 1, "", 1));
        assertEquals(1, db.getSettingsCount());
        db.dropDatabase();
        // dropDatabase deletes the database file itself.
        assertFalse(app.getDatabasePath("setting.db").exists());
        // the same helper, whose read above left its connection open, starts on the new file
        assertEquals(0, db.getSettingsCount());
        assertEquals(0, db.getWallpaperImagesCount());

        db.addSetting(new Setting(0, "a", "1"));
        db.addWallpaperImage(new WallpaperImage("i", "d", new byte[] {1}, 1, "", 1));
        db.close();
        // Opening the same file at version 3 is expected to leave both tables empty, and the last
        // add shows the image table still works.
        DatabaseHelper upgraded = new DatabaseHelper(app, "setting.db", null, 3);
        assertEquals(0, upgraded.getSettingsCount());
        assertEquals(0, upgraded.getWallpaperImagesCount());
        upgraded.addWallpaperImage(new WallpaperImage("i", "d", new byte[] {1}, 1, "", 1));
        assertEquals(1, upgraded.getWallpaperImagesCount());
    }
}
