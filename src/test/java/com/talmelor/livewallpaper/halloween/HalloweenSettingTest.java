/*
 * Drives the launcher activity through Robolectric. The toggle button flips between the cartoon
 * and real descriptions and stores the choice as the halloweenMode setting, and a fresh activity
 * reads it back. The select button shows a toast and opens the system live wallpaper chooser.
 */
package com.talmelor.livewallpaper.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class HalloweenSettingTest {

    /**
     * Joins the shown description and the stored value with a bar, so one assertion checks the
     * screen and the database together; when no row is stored, the value reads as null.
     */
    private String shownAndStored(HalloweenSetting screen) {
        Setting stored = new DatabaseHelper(screen).getSetting("halloweenMode");
        return ((TextView) screen.findViewById(R.id.textHalloweenDesc)).getText() + "|"
                + (stored == null ? null : stored.getValue());
    }

    @Test
    public void modeToggleIsStoredAndSelectOpensChooser() {
        HalloweenSetting screen = Robolectric.buildActivity(HalloweenSetting.class).setup().get();
        String cartoon = screen.getString(R.string.halloween_description);
        String real = screen.getString(R.string.halloween_description2);
        // Before any tap nothing is stored and the cartoon text is shown.
        assertEquals(cartoon + "|null", shownAndStored(screen));

        screen.findViewById(R.id.buttonTurn).performClick();
        assertEquals(real + "|real", shownAndStored(screen));
        screen.findViewById(R.id.buttonTurn).performClick();
        assertEquals(cartoon + "|cartoon", shownAndStored(screen));
        // The third tap leaves real stored, which the second activity must pick up.
        screen.findViewById(R.id.buttonTurn).performClick();

        HalloweenSetting again = Robolectric.buildActivity(HalloweenSetting.class).setup().get();
        assertEquals(real + "|real", shownAndStored(again));

        again.findViewById(R.id.buttonSelectHalloween).performClick();
        assertEquals("Select 'Halloween'", ShadowToast.getTextOfLatestToast());
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(again).getNextStartedActivity().getAction());
        assertTrue(again.onCreateOptionsMenu(new PopupMenu(again, null).getMenu()));
    }
}
