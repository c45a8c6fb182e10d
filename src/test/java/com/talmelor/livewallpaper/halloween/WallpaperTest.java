/*
 * Runs HalloweenWallpaper and its CoreEngine under Robolectric. Each test builds the service,
 * creates an engine and calls its onCreate, then drives the surface, visibility, offset, tap and
 * destroy callbacks by hand. It then reads the engine's fields or a drawn frame. The state under
 * test is the engine's spawned images (halloweens), the service's bitmap list and the settings
 * timer, fed by the seeded images and the settings rows. The teardown swaps in a handler that
 * drops messages, so a running timer cannot reach later tests.
 */
package com.talmelor.livewallpaper.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.SparseArray;

import com.talmelor.livewallpaper.halloween.activity.MainSetting;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** The wallpaper service and its engine, started as the wallpaper host starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /** The host's part: Robolectric never attaches an engine, so isPreview() is answered here. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }

    private Application app;
    private HalloweenWallpaper service;
    private HalloweenWallpaper.CoreEngine engine;

    @Before
    public void startEngine() {
        app = RuntimeEnvironment.getApplication();
        // Nothing attaches an engine here, so one is created by hand and given its own surface
        // holder.
        service = Robolectric.buildService(HalloweenWallpaper.class).create().get();
        engine = (HalloweenWallpaper.CoreEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
    }

    @After
    public void dropTimerPosts() {
        // The engine's settings timer runs on after the test; its posts must not reach later tests.
        service.loadSettingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return false;
            }
        };
    }

    /**
     * Unwraps Robolectric's registered receivers so a test can look one up by identity.
     */
    private Set<BroadcastReceiver> receivers() {
        Set<BroadcastReceiver> set = new HashSet<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) set.add(w.getBroadcastReceiver());
        return set;
    }

    /**
     * Draws one frame on a 1080 by 1920 bitmap, the size the tests give the surface, so pixel
     * positions line up with image positions.
     */
    private Bitmap frame() {
        Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        engine.draw(new Canvas(bmp));
        return bmp;
    }

    /**
     * Marks the first count images as shown and the rest as hidden, then stamps LastUpdateTime so
     * the settings timer sees a change.
     */
    private void showOnly(int count) {
        DatabaseHelper db = new DatabaseHelper(app);
        List<WallpaperImage> images = db.getAllWallpaperImages();
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setIsShow(i < count ? 1 : 0);
            db.updateWallpaperImage(images.get(i));
        }
        WallpaperImageManager.SetLastUpdateTime(db);
    }

    @Test
    public void wallpaperSeedsSpawnsAndDrawsImagesOverBlack() {
        DatabaseHelper db = new DatabaseHelper(app);
        // A fresh database holds 15 seeded images, 11 of them shown.
        assertEquals(15, db.getWallpaperImagesCount());
        int shown = 0;
        for (WallpaperImage image : db.getAllWallpaperImages()) shown += image.getIsShow();
        assertEquals(11, shown);
        // 11 shown, then 5 copies at 0.8 and 5 at 0.65
        assertEquals(21, service.getArrBitmapHlw().size());
        // The battery receiver is registered by the time the engine has been created.
        assertTrue(receivers().contains(engine.batteryLevelReceiver));

        // Giving the surface its size is followed by a non-empty halloweens.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        assertFalse(engine.halloweens.isEmpty());
        engine.onVisibilityChanged(true);
        // Two seconds of main-looper time run the frames posted so far and those they post in
        // turn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        RandomImage seen = null;
        // Picks a clearly visible image that ends at least 100 pixels before the right edge and
        // above the bottom, so its centre stays on the frame after the 100-pixel shift below.
        for (RandomImage image : engine.halloweens)
            if (image.alpha > 100 && image.x + image.getWidth() < 1080 - 100 && image.y + image.getHeight() < 1920)
                seen = image;
        assertTrue(seen != null);
        int cx = (int) seen.x + seen.getWidth() / 2, cy = (int) seen.y + seen.getHeight() / 2;
        Bitmap bmp = frame();
        assertNotEquals(Color.BLACK, bmp.getPixel(cx, cy));
        engine.onVisibilityChanged(false);

        // An x pixel offset of 100 moves drawn images right by 100, so the same image centre is
        // sampled at cx + 100.
        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 100, 0);
        bmp = frame();
        assertNotEquals(Color.BLACK, bmp.getPixel(cx + 100, cy));

        final boolean[] closed = {false};
        // This subclass records close(), so the test can see onSurfaceDestroyed close the engine's
        // helper.
        engine.dbHelper = new DatabaseHelper(app) {
            @Override
            public synchronized void close() {
                closed[0] = true;
                super.close();
            }
        };
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertTrue(closed[0]);
        engine.onDestroy();
        // onDestroy unregisters the battery receiver.
        assertFalse(receivers().contains(engine.batteryLevelReceiver));
    }

    @Test
    public void tapSpawnsImageCentredOnTap() {
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        // With the wallpaper offset 40 pixels to the left, a tap at x 500 lands at 540 in image
        // space, which is where the new image must be centred; the 1-pixel tolerance covers
        // halving odd widths.
        engine.onOffsetsChanged(0, 0, 0, 0, -40, 0);
        // Comparing copies taken before and after the tap picks out the one image the tap added,
        // whatever else is present.
        Set<RandomImage> before = new HashSet<>(engine.halloweens);
        engine.onCommand(WallpaperManager.COMMAND_TAP, 500, 700, 0, null, false);
        Set<RandomImage> added = new HashSet<>(engine.halloweens);
        added.removeAll(before);
        assertEquals(1, added.size());
        RandomImage image = added.iterator().next();
        assertEquals(500 + 40, image.getX() + image.getWidth() / 2, 1);
        assertEquals(700, image.getY() + image.getHeight() / 2, 1);
    }

    @Test
    public void settingsTimerRebuildsListAfterLastUpdateTimeChanges() throws Exception {
        final int[] posts = {0};
        // Counts the messages the settings timer sends to the main looper and still delivers them.
        service.loadSettingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                posts[0]++;
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        // A preview engine created after this one and closed again: its timer stops with it.
        HalloweenWallpaper.CoreEngine preview = (HalloweenWallpaper.CoreEngine) service.onCreateEngine();
        preview.onCreate(preview.getSurfaceHolder());
        preview.onDestroy();
        // Two shown images and a new LastUpdateTime are the change the timer must notice.
        showOnly(2);
        // The settings timer first fires after 5 seconds and posts the reload to the main looper.
        Thread.sleep(5500);
        ShadowLooper.idleMainLooper();
        // One post, not two: the destroyed preview's timer no longer posts.
        assertEquals(1, posts[0]);
        // 2 shown, 2 copies at 0.8, then 4 at 0.65
        SparseArray<Bitmap> list = service.getArrBitmapHlw();
        assertEquals(8, list.size());
        // This engine, not the closed preview, takes the new list's smallest width.
        int minWidth = Integer.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) minWidth = Math.min(minWidth, list.get(i).getWidth());
        assertEquals(minWidth, engine.minHlwWidth);

        showOnly(1);
        // Calling the reload steps directly, without the timer, gives one shown image 1 + 1 + 2 =
        // 4 bitmaps by the same pattern.
        engine.loadSettingData();
        engine.setDisplayHlw(service);
        assertEquals(4, service.getArrBitmapHlw().size());
    }

    @Test
    public void timeSensitiveFalseDrawsBackColorsAndStopsTimedSpawns() {
        // A stored timeSensitive of false is picked up by loadSettingData().
        new DatabaseHelper(app).addSetting(new Setting(0, "timeSensitive", "false"));
        engine.loadSettingData();
        // A red colour pair is added to the engine's colour manager, so the drawn background can
        // be checked as red.
        engine.BCM.AddTimeColor(1080, new int[] {Color.RED, Color.RED});
        assertEquals(Color.RED, frame().getPixel(1, 1));

        // Width and height are set by hand instead of through onSurfaceChanged, which adds images,
        // so the check below sees only timed spawns.
        engine.width = 1080;
        engine.height = 1920;
        engine.onVisibilityChanged(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two seconds of frames, no image has been spawned.
        assertTrue(engine.halloweens.isEmpty());
    }

    @Test
    public void hostFindsWallpaperWithMainSettingAsItsSettings() throws Exception {
        // Resolves wallpaper services from the manifest as the host does, and reads their
        // metadata.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        WallpaperInfo info = new WallpaperInfo(app, found.get(0));
        assertEquals(HalloweenWallpaper.class.getName(), info.getServiceName());
        // The metadata names MainSetting as the settings screen.
        assertEquals(MainSetting.class.getName(), info.getSettingsActivity());
    }

    @Test
    public void noShownImageFallsBackToBundledImage() {
        // With nothing shown, the list falls back to a bundled image 100 wide plus its copies, 4
        // in all.
        showOnly(0);
        engine.setDisplayHlw(service);
        SparseArray<Bitmap> list = service.getArrBitmapHlw();
        assertEquals(4, list.size());
        assertEquals(100, list.get(0).getWidth());
    }

    @Test
    public void checkValidXYRejectsSharedRowOrColumnBand() {
        Set<RandomImage> set = new HashSet<>();
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        set.add(new RandomImage(app, bmp, 200, 300, 100, 0, 255, 10, 0.1f, 0.1f, 1, 1));
        assertFalse(engine.checkValidXY(240, 900, set));
        assertFalse(engine.checkValidXY(900, 340, set));
        assertTrue(engine.checkValidXY(260, 360, set));
        // A null set accepts any point.
        assertTrue(engine.checkValidXY(0, 0, null));
    }

    @Test
    public void cloneAppendsCopiesAtTheNextKeys() {
        SparseArray<Bitmap> list = new SparseArray<>();
        list.put(0, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        list.put(1, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Half-size copies of both entries go to keys 2 and 3: 100 becomes 50 and 40 becomes 20.
        engine.CloneResizeBitmap(list, 5, 0.5f);
        assertEquals(4, list.size());
        assertEquals(50, list.get(2).getWidth());
        assertEquals(20, list.get(3).getWidth());
        // One copy of the first bitmap, turned a quarter, goes to the next free key, 4, so 100 by
        // 50 becomes 50 by 100.
        engine.CloneRotateBitmap(list, 1, 90);
        assertEquals(5, list.size());
        assertEquals(50, list.get(4).getWidth());
        assertEquals(100, list.get(4).getHeight());
    }
}
