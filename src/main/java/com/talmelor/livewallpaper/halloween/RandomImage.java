/*
 * Animates one sprite over a fixed number of frames: each tick moves it along a random straight
 * drift from its start point, grows its radius by up to half, and fades its alpha in, holds it,
 * then fades it out. The caller ticks it once per frame, draws it with SelfDraw or OtherDraw, and
 * drops it once isDone reports true. Both draw methods skip the sprite when it is fully
 * transparent or lies wholly outside the horizontally scrolled viewport.
 */
package com.talmelor.livewallpaper.halloween;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.ref.SoftReference;

public class RandomImage {

    float x;
    float y;
    float origX;
    float origY;
    float deltaX;
    float deltaY;
    float radius;
    float origRadius;
    float deltaRadius;
    Bitmap bitmap;
    private SoftReference<Bitmap> bitmapRef;

    int color;
    int alpha;
    int maxAlpha;

    int steps;
    int currentStep;

    float fadeInNum;
    float fadeOutNum;

    /**
     * These getters return the starting position and radius, not the values tick has animated
     * since.
     */
    public float getX() {
        return origX;
    }

    public float getY() {
        return origY;
    }

    public float getRadius() {
        return origRadius;
    }

    public RandomImage(Context context, Bitmap bitmap, float x, float y, float radius, int color, int alpha, int steps, float fadeInNum, float fadeOutNum, float deltaXRatio, float deltaYRatio) {

        this.x = x;
        this.origX = x;
        // With a ratio of 1 the drift spans -20 up to just under 20 pixels; a ratio of 0.5 gives
        // 20 * random - 20, so -20 to 0, which means the ratio also shifts the range, not only its
        // width.
        this.deltaX = (float) (40.0 * deltaXRatio * Math.random() - 20);

        this.y = y;
        this.origY = y;
        this.deltaY = (float) (40.0 * deltaYRatio * Math.random() - 20);

        this.radius = radius;
        this.origRadius = radius;
        this.deltaRadius = radius * 0.5f;

        this.color = color;
        // Alpha starts at 0, so the sprite stays invisible until the first tick.
        this.alpha = 0;
        this.maxAlpha = alpha;
        this.steps = steps;

        this.fadeInNum = fadeInNum;
        this.fadeOutNum = fadeOutNum;

        if (bitmap == null) {
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.glowghost_200_000);
            if (this.bitmap != null)
                bitmapRef = new SoftReference<Bitmap>(this.bitmap);
        } else {
            bitmapRef = new SoftReference<Bitmap>(bitmap);
        }
    }

    void tick() {
        // normalized runs 1/steps, 2/steps and so on, reaching 1.0 on the steps-th tick; isDone
        // turns true only after one more tick.
        float normalized = (float) ++currentStep / steps;
        radius = origRadius + deltaRadius * normalized;

        x = origX + deltaX * normalized;
        y = origY + deltaY * normalized;

        // Fade in, hold at full alpha, then fade out
        if (normalized <= fadeInNum) {
            // With maxAlpha 200 and fadeInNum 0.25, normalized 0.1 gives 200 * 4 * 0.1 = 80, and
            // alpha reaches 200 at normalized 0.25.
            alpha = (int) (maxAlpha * (1.0f / fadeInNum) * normalized);
        } else if (normalized > fadeInNum && normalized < 1.0f - fadeOutNum) {
            alpha = maxAlpha;
        } else {
            // Mirrors the fade-in: with fadeOutNum 0.25, normalized 0.9 gives 200 * 4 * 0.1 = 80,
            // and alpha falls to 0 at normalized 1.0.
            alpha = (int) (maxAlpha * (1.0f / fadeOutNum) * (1.0f - normalized));
        }
    }

    boolean isDone() {
        return currentStep > steps;
    }

    public int getWidth() {
        return bitmapRef.get().getWidth();
    }

    public int getHeight() {
        return bitmapRef.get().getHeight();
    }

    public void OtherDraw(Bitmap otherBitmap, Paint paint, Canvas c, float offset, float yPosition, int width, float adjustX, float adjustY, float adjustAlpha) {
        if (alpha == 0) return;
        // The visible world span runs from -offset to -offset + width; with offset -100 and width
        // 1080, the sprite is drawn only if x plus or minus radius overlaps 100 to 1180.
        if (x - radius > -offset + width) return;
        if (x + radius < -offset) return;
        paint.setAntiAlias(true);
        // adjustAlpha scales the current alpha, so 0.5 at alpha 200 gives 100.
        paint.setAlpha((int) Math.floor((double) adjustAlpha * alpha));
        // Centres otherBitmap on this sprite's own bitmap: for a 200-pixel sprite and an 18-pixel
        // overlay the overlay shifts by (200 - 18) / 2 = 91 pixels, plus adjustX and adjustY.
        c.drawBitmap(otherBitmap, x + offset + (adjustX + (bitmapRef.get().getWidth() - otherBitmap.getWidth()) * 0.5f), y + (adjustY + (bitmapRef.get().getHeight() - otherBitmap.getHeight()) * 0.5f), paint);
    }

    public void SelfDraw(Paint paint, Canvas c, float offset, float yPosition, int width) {
        if (alpha == 0) return;
        if (x - radius > -offset + width) return;
        if (x + radius < -offset) return;
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        c.drawBitmap(bitmapRef.get(), x + offset, y, paint);
    }

}
