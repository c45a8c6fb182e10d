/*
 * Drives a live wallpaper's redraws through one Handler and one Runnable per engine. Becoming
 * visible runs the Runnable at once, and it reposts itself through iteration() and then draws.
 * Hiding, destroying the engine or losing the surface clears the flag and any pending post, which
 * ends the chain. Surface and offset changes draw a single frame outside the loop, so the picture
 * updates even while hidden. A subclass that overrides iteration() must keep the post, or the loop
 * stops after one frame.
 */
package com.talmelor.livewallpaper.halloween;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engine runs a frame loop: while visible, a Handler keeps calling
 * iteration() and then drawFrame(), about 25 times a second.
 */
public abstract class AnimationWallpaper extends WallpaperService {

    protected abstract class AnimationEngine extends Engine {
        /**
         * 1000 / 25 is integer division, giving 40 ms between frames.
         */
        private static final int FRAME_DELAY = 1000 / 25;
        /**
         * The no-argument Handler binds to the looper of the thread that builds the engine, so
         * every frame runs on that thread.
         */
        private final Handler mHandler = new Handler();
        private boolean mVisible;

        private final Runnable mIteration = new Runnable() {
            public void run() {
                // iteration() runs first, so the next frame is already queued when drawFrame()
                // runs.
                iteration();
                drawFrame();
            }
        };

        @Override
        public void onDestroy() {
            super.onDestroy();
            stop();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                mIteration.run();
            } else {
                stop();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            stop();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            drawFrame();
        }

        private void stop() {
            mVisible = false;
            mHandler.removeCallbacks(mIteration);
        }

        /** Schedules the next frame, only while the wallpaper is visible. */
        protected void iteration() {
            // Removing first keeps a single chain: without it, each visibility change while a
            // frame is pending would start a second loop and double the frame rate.
            mHandler.removeCallbacks(mIteration);
            if (mVisible) {
                mHandler.postDelayed(mIteration, FRAME_DELAY);
            }
        }

        protected abstract void drawFrame();
    }
}
