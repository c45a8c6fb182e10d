/*
 * Checks how WallpaperImage reads its show-criteria text into the locked, expired, free, status
 * and expiry values. The dates are built relative to today, so the window rules hold whatever day
 * the tests run.
 */
package com.talmelor.livewallpaper.halloween;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperImageTest {
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Today's date moved by offset days, in the yyyy-MM-dd form the criteria use.
     */
    private String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return fmt.format(c.getTime());
    }

    /**
     * Criteria with an Unlock of unlock days and an Until date untilOffset days from today.
     */
    private WallpaperImage image(int unlock, int untilOffset) {
        return new WallpaperImage("n", "d", null, 1,
                "<ShowCriteria><Unlock>" + unlock + "</Unlock><Until>" + day(untilOffset) + "</Until></ShowCriteria>", 1);
    }

    @Test
    public void untilInsideUnlockWindowIsUnlocked() throws Exception {
        WallpaperImage wp = image(7, 3);
        assertFalse(wp.getLocked());
        assertFalse(wp.getExpired());
        assertFalse(wp.getIsFree());
        // An open window shows its end date in the status, and getExpiryDate() returns midnight at
        // the start of that day.
        assertEquals("Until: " + day(3), wp.getStatus());
        assertEquals(fmt.parse(day(3)), wp.getExpiryDate());
        // the window runs from Unlock days before Until through the whole Until day
        assertFalse(image(7, 0).getLocked());
        assertFalse(image(7, 7).getLocked());
    }

    @Test
    public void emptyIsFreeAndUnlockZeroIsLockedWithoutExpiry() {
        // Empty criteria mean free and never locked.
        WallpaperImage free = new WallpaperImage("n", "d", null, 1, "", 1);
        assertTrue(free.getIsFree());
        assertFalse(free.getLocked());
        WallpaperImage locked = new WallpaperImage("n", "d", null, 1, "<ShowCriteria><Unlock>0</Unlock></ShowCriteria>", 1);
        assertFalse(locked.getIsFree());
        assertTrue(locked.getLocked());
        assertFalse(locked.getExpired());
        assertNull(locked.getExpiryDate());
    }

    @Test
    public void pastUntilIsExpiredAndUnopenedWindowIsLocked() {
        WallpaperImage past = image(7, -1);
        assertTrue(past.getLocked());
        // Until one day in the past makes the image both expired and locked.
        assertTrue(past.getExpired());
        // Eight days ahead puts today one day before the window opens.
        WallpaperImage notYet = image(7, 8);
        assertTrue(notYet.getLocked());
        // A window that is not yet open is locked with an empty status.
        assertEquals("", notYet.getStatus());
    }

    @Test
    public void setShowCriteriaResetsEarlierFlags() {
        WallpaperImage wp = image(7, -1);
        // New criteria clear the expired flag, status and expiry date left by the old ones.
        wp.setShowCriteria("<Unlock>0</Unlock>");
        assertTrue(wp.getLocked());
        assertFalse(wp.getExpired());
        assertEquals("", wp.getStatus());
        assertNull(wp.getExpiryDate());
        wp.setShowCriteria("");
        assertTrue(wp.getIsFree());
        assertFalse(wp.getLocked());
    }
}
