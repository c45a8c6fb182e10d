/*
 * Checks BackColorManager with colour keys at hours 6 and 18, on a fresh manager per test. It
 * covers nearest-key lookup, the lower and upper pairs with their fading alpha across midnight,
 * and the gradient bitmap cached per time.
 */
package com.talmelor.livewallpaper.halloween;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackColorManagerTest {
    private final int[] a = {Color.RED, Color.BLUE};
    private final int[] b = {Color.GREEN, Color.WHITE};

    /**
     * Two keys twelve hours apart, so every hour lies within six of one of them; the later tests
     * show distances wrapping round 24.
     */
    private BackColorManager manager() {
        BackColorManager m = new BackColorManager(0, 24);
        m.AddTimeColor(6, a);
        m.AddTimeColor(18, b);
        return m;
    }

    @Test
    public void bitmapIsDrawnAtAskedSizeAndCachedByTime() {
        BackColorManager m = manager();
        Bitmap bmp = m.GetTimeUpperLowerBitmap(6, 10, 100);
        assertEquals(10, bmp.getWidth());
        assertEquals(100, bmp.getHeight());
        // gradient from the key's first colour at the top to its last at the bottom
        int top = bmp.getPixel(5, 0), bottom = bmp.getPixel(5, 99);
        assertTrue(Color.red(top) > 250 && Color.blue(top) < 5);
        assertTrue(Color.blue(bottom) > 250 && Color.red(bottom) < 5);
        // A different size still returns the first bitmap, so the cache is keyed by time alone and
        // Clear() is needed to draw at a new size.
        assertSame(bmp, m.GetTimeUpperLowerBitmap(6, 20, 20));
        m.Clear();
        Bitmap fresh = m.GetTimeUpperLowerBitmap(6, 20, 30);
        assertNotSame(bmp, fresh);
        assertEquals(30, fresh.getHeight());
    }

    @Test
    public void timeColorIsNearestKey() {
        BackColorManager m = manager();
        // 11 is 5 from 6 and 7 from 18; 13 is the reverse; 23 is 5 from 18 but 7 from 6 across
        // midnight.
        assertSame(a, m.GetTimeColor(11));
        assertSame(b, m.GetTimeColor(13));
        assertSame(b, m.GetTimeColor(23));
    }

    /**
     * The lower colour must be the very array that was stored, while each upper colour is compared
     * after its alpha is replaced.
     */
    private void assertPair(List<int[]> colors, int[] lower, int[] upper, int alpha) {
        assertSame(lower, colors.get(0));
        for (int i = 0; i < upper.length; i++)
            assertEquals(Color.argb(alpha, Color.red(upper[i]), Color.green(upper[i]), Color.blue(upper[i])), colors.get(1)[i]);
    }

    @Test
    public void upperColorsFadeByNearnessAndWrapRoundTheDay() {
        BackColorManager m = manager();
        // The expected alphas fit 255 × distance from the lower key ÷ the 12-hour gap: 9/12 gives
        // 191 here and at 3, and 3/12 gives 64 at 21.
        assertPair(m.GetTimeUpperLowerColors(15), a, b, 191);
        // no key before 3: lower is 18, 9 away across midnight; upper 6 is 3 away
        assertPair(m.GetTimeUpperLowerColors(3), b, a, 191);
        // no key after 21: upper is 6, 9 away across midnight
        assertPair(m.GetTimeUpperLowerColors(21), b, a, 64);
        // On a key, both entries are that key's own array.
        List<int[]> hit = m.GetTimeUpperLowerColors(18);
        assertSame(b, hit.get(0));
        assertSame(b, hit.get(1));
    }
}
