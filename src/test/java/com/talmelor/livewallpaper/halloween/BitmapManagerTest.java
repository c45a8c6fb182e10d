/*
 * Exercises BitmapManager's static helpers on real pixels. Decoding a bundled drawable gives a
 * framed, turned or marked result. The tests also cover choosing a sample size, decoding a file by
 * sampling or by scaling, turning, brightening, resizing and the PNG byte round trip. Each test
 * checks sizes first and then a few sample pixels, so the sources are flat colours whose pixels
 * are known.
 */
package com.talmelor.livewallpaper.halloween;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapManagerTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /**
     * Solid ARGB_8888 bitmap of one colour, used as a source whose every pixel is known.
     */
    private static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void resourceIsFittedFramedAndMarkedWithGhost() {
        // Asked for 400 by 300, the result is a 300 square; the same square comes back for 300 by
        // 400 below, so the shorter requested side sets its size.
        Bitmap bmp = BitmapManager.decodeSampledBitmapFromResource(res, R.drawable.background_200_000, 10, 400, 300, 0, false, true, false);
        assertEquals(300, bmp.getWidth());
        assertEquals(300, bmp.getHeight());
        // Column 5 is pure white while (20, 20) is mostly blue, so the outer pixels form a plain
        // border around the image.
        assertEquals(Color.WHITE, bmp.getPixel(5, 150));
        assertTrue(Color.blue(bmp.getPixel(20, 20)) > 100 && Color.red(bmp.getPixel(20, 20)) < 50);
        // ghost shrunk to a fifth of the 280 wide image area, in its lower-right corner
        assertTrue(Color.red(bmp.getPixel(262, 262)) > 200);
        // A fifth of 280 is 56, so the mark covers only about the last 56 columns of the image
        // area; column 200 lies well before them.
        assertTrue(Color.red(bmp.getPixel(200, 262)) < 50);

        bmp = BitmapManager.decodeSampledBitmapFromResource(res, R.drawable.background_200_000, 10, 300, 400, 0, false, false, false);
        assertEquals(300, bmp.getWidth());
        assertEquals(300, bmp.getHeight());
        bmp = BitmapManager.decodeSampledBitmapFromResource(res, R.drawable.background_200_000, 10, 400, 300, 90, true, true, false);
        assertEquals(300, bmp.getWidth());
        assertEquals(400, bmp.getHeight());
        bmp = BitmapManager.decodeSampledBitmapFromResource(res, R.drawable.background_200_000, 10, 400, 300, 30, true, true, true);
        assertEquals(323, bmp.getWidth());
        assertEquals(299, bmp.getHeight());
    }

    @Test
    public void calculateInSampleSizeUsesShorterSide() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 1000;
        o.outHeight = 300;
        // Equal sizes need no sampling; 300 ÷ 100 on the shorter sides gives 3, and 2000 ÷ 480 ≈
        // 4.17 expects 5, so the ratio is rounded upward.
        assertEquals(1, BitmapManager.calculateInSampleSize(o, 1000, 300));
        assertEquals(3, BitmapManager.calculateInSampleSize(o, 100, 100));
        o.outWidth = 2000;
        o.outHeight = 2000;
        assertEquals(5, BitmapManager.calculateInSampleSize(o, 480, 800));
    }

    @Test
    public void pathIsFittedSampledOrScaled() throws Exception {
        File f = File.createTempFile("img", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            filled(400, 200, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String p = f.getPath();
        // The 400 by 200 source fits a 150 box as 150 by 75, keeping its 2:1 shape.
        Bitmap b = BitmapManager.decodeSampledBitmapFromPath(p, 150, 150, false, true);
        assertEquals(150, b.getWidth());
        assertEquals(75, b.getHeight());
        // In a 300 by 100 box the height is the limit, so the width becomes 200.
        b = BitmapManager.decodeSampledBitmapFromPath(p, 300, 100, false, true);
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
        // With the two flags the other way round, the file is only subsampled: the shorter-side
        // ratio 200 ÷ 100 halves it to 200 by 100, which is wider than the 100 box.
        b = BitmapManager.decodeSampledBitmapFromPath(p, 100, 100, true, false);
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
    }

    @Test
    public void rotateTurnsClockwise() {
        Bitmap src = filled(40, 20, Color.BLUE);
        // The left square is red, so after a clockwise quarter turn it should sit at the top.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) src.setPixel(x, y, Color.RED);
        Bitmap r = BitmapManager.rotate(src, 90);
        assertEquals(20, r.getWidth());
        assertEquals(40, r.getHeight());
        assertEquals(Color.RED, r.getPixel(10, 5));
        assertEquals(Color.BLUE, r.getPixel(10, 35));
        // The source keeps its 40-pixel width, so rotate() returns a different bitmap.
        assertEquals(40, src.getWidth());
    }

    @Test
    public void brightnessClampsChannelsThenScales() {
        Bitmap src = filled(2, 2, Color.rgb(230, 10, 100));
        // 230 + 40 clamps to 255 while 10 and 100 become 50 and 140, and the factor 2 scales 2 by
        // 2 up to 4 by 4.
        Bitmap up = BitmapManager.doBrightnessLoop(src, 40, 2f);
        assertEquals(4, up.getWidth());
        assertEquals(Color.rgb(255, 50, 140), up.getPixel(3, 3));
        // Going down, 10 − 40 clamps to 0.
        assertEquals(Color.rgb(190, 0, 60), BitmapManager.doBrightnessLoop(src, -40, 1f).getPixel(1, 1));

        // doBrightness is expected to give the same channels as the loop version, with 0.5 halving
        // the size to 1 pixel.
        Bitmap down = BitmapManager.doBrightness(src, -40, 0.5f);
        assertEquals(1, down.getWidth());
        assertEquals(Color.rgb(190, 0, 60), down.getPixel(0, 0));
        assertEquals(Color.rgb(255, 50, 140), BitmapManager.doBrightness(src, 40, 1f).getPixel(0, 0));
    }

    @Test
    public void resizeAndBytesRoundTrip() {
        Bitmap src = filled(200, 100, Color.GREEN);
        Bitmap small = BitmapManager.resize(src, 80, 40);
        assertEquals(80, small.getWidth());
        assertEquals(40, small.getHeight());
        byte[] png = BitmapManager.BitmapToBytes(small);
        // Byte 1 of a PNG file is the letter P of its signature, so the bytes are PNG.
        assertEquals('P', png[1]);
        Bitmap back = BitmapManager.BytesToBitmap(png);
        assertEquals(80, back.getWidth());
        assertEquals(Color.GREEN, back.getPixel(79, 39));
    }
}
