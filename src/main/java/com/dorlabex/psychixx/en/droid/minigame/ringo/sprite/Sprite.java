/*
 * Base for stage objects drawn from a cached bitmap. Positions and velocities are kept in dp:
 * update advances them by velocity times dt, and draw converts the position to pixels and queues
 * the bitmap centered on it. Subclasses supply the image through getImageRes or override
 * getBitmap, and may override getX/getY, the paint or the layer. Size and bounds are derived from
 * the bitmap width.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.BitmapCache;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawItem;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawQueue;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable;
import com.dorlabex.psychixx.en.droid.misc.ScreenMetrics;

public abstract class Sprite implements Renderable {

    private float x, y, velocityX, velocityY;

    public static Bitmap loadBitmap(int resId) {
        return BitmapCache.getInstance().getBitmap(resId);
    }

    public void setVelocity(float velocityX, float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    protected Paint createPaint() {
        return null;
    }

    /**
     * When subclassing, override this method.
     *
     * @return the resource ID of the bitmap
     */
    protected abstract int getImageRes();

    public Bitmap getBitmap() {
        // Each call looks the image up in the cache again, so a subclass whose getImageRes changes
        // gets the new bitmap on the next draw.
        return BitmapCache.getInstance().getBitmap(getImageRes());
    }

    /**
     * Builds a square from getBoundsWidth()/getBoundsHeight() around (x, y), truncating each edge to int.
     */
    public Rect getBounds() {
        // These are half extents around the center; a 40 dp sprite at (100, 200) gives (80, 180,
        // 120, 220).
        double w2 = this.getBoundsWidth() / 2.0;
        double h2 = this.getBoundsHeight() / 2.0;
        return new Rect((int) (this.getX() - h2),
                (int) (this.getY() - w2),
                (int) (this.getX() + h2),
                (int) (this.getY() + w2));
    }

    public double getBoundsWidth() {
        return this.getSize();
    }

    public double getBoundsHeight() {
        return this.getSize();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    protected DrawItem.Layer getLayer() {
        return DrawItem.Layer.MID;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public double getSize() {
        int widthPx = this.getBitmap().getWidth();
        // Converts the pixel width back to dp so it matches the dp positions used by update and
        // draw.
        return ScreenMetrics.getInstance().pxToDp(widthPx);
    }

    @Override
    public void clear() {}

    @Override
    public void update(float dt) {
        // Reads through getX/getY, so any overriding getters feed the integration step.
        this.x = this.getX() + this.getVelocityX() * dt;
        this.y = this.getY() + this.getVelocityY() * dt;
    }

    @Override
    public void draw(Canvas c) {
        float x = ScreenMetrics.getInstance().dpToPx(this.getX());
        float y = ScreenMetrics.getInstance().dpToPx(this.getY());
        // Shifts by half the bitmap's pixel size so the bitmap is centered on the position.
        x -= this.getBitmap().getWidth() / 2.0f;
        y -= this.getBitmap().getHeight() / 2.0f;
        DrawQueue.getInstance().addBitmap(this.getLayer(), this.getBitmap(), x, y, this.createPaint());
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
