/*
 * Holds the player's state for a round: facing direction, heart size, streak, points, time
 * extensions and an absolute deadline in wall-clock milliseconds. Each update moves the sprite
 * horizontally at a speed set by the heart size, clamps it to 42..278 and freezes the walk frames
 * at either edge. Once the deadline has passed, every update asks the Game to update the score.
 * Scoring, time extensions and shrinking change this state from outside, while frame choice and
 * vertical position come from the PlayerAnimator.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.GameActivity;
import com.dorlabex.psychixx.en.droid.minigame.ringo.GameProgress;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawItem;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawQueue;
import com.dorlabex.psychixx.en.droid.misc.ScreenMetrics;

import java.util.Locale;

public class Player extends Sprite {

    enum Difficulty {EASY, HARD}

    private Difficulty difficulty = Difficulty.HARD;
    private HeartSize size = HeartSize.NORMAL;
    private int streak;
    private int extensions;
    /**
     * This is an absolute System.currentTimeMillis() time, and the countdown shown on screen is
     * derived from it.
     */
    private long deadline;
    private int points;
    private boolean facingRight;
    private Bitmap redBar;
    private PlayerAnimator animator = new PlayerAnimator();

    public Player() {
        this.redBar = Sprite.loadBitmap(R.drawable.redbar);
    }

    private String formatTime() {
        float s = this.getRemainingMillis() / 1000.0f;
        return String.format(Locale.US, "%.1f", s);
    }

    private void drawPoints(Canvas c) {
        float size = ScreenMetrics.getInstance().dpToPx(24);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setShadowLayer(1, 1, 1, 0x88000000);

        String s = "Point : " + this.points;

        Rect r = new Rect();
        paint.getTextBounds(s, 0, s.length(), r);

        float y = ScreenMetrics.getInstance().dpToPx(31);
        float x = ScreenMetrics.getInstance().dpToPx(173);
        float offset = ScreenMetrics.getInstance().dpToPx(7);
        // d centers the text height within the first 31 dp, and the extra 7 dp offset then moves
        // the whole line down.
        float d = (y - r.height()) / 2.0f;
        y += offset;

        DrawQueue.getInstance().addText(DrawItem.Layer.EXTREMERY_HIGH, s, x, y - d, paint);
    }

    @Override
    public Bitmap getBitmap() {
        return this.animator.getFrame();
    }

    @Override
    protected int getImageRes() {
        throw new RuntimeException();
    }

    @Override
    public float getY() {
        return this.animator.getY();
    }

    @Override
    public float getVelocityX() {
        // Direction times speed: facing left at NORMAL size with streak 0 gives about -83.3.
        float vx = this.facingRight ? 1.0f : -1.0f;
        vx *= size.getSpeed();
        return vx;
    }

    protected float getGrowthLimit() {
        float limit = 1;
        // EASY has ordinal 0 and HARD has 1. HARD with 2 extensions and streak 3 gives (1 + 1.5 +
        // 0.4 + 0.3) × 100 = 320.
        limit += difficulty.ordinal() * 1.5f;
        limit += this.extensions * 0.2f;
        limit += this.streak * 0.1f;
        limit *= 1.0f * 100.0f;
        return limit;
    }

    protected float getBaseLimit() {
        float limit = 1;
        // EASY gives 100, and HARD gives (1 + 1.2) × 100 = 220.
        limit += difficulty.ordinal() * 1.2f;
        limit *= 1.0f * 100.0f;
        return limit;
    }

    public int getStreak() {
        return streak;
    }

    public long getRemainingMillis() {
        long ms = deadline - System.currentTimeMillis();
        // A deadline that has already passed reads as 0, never as a negative value.
        if (ms < 0) {
            return 0;
        } else {
            return ms;
        }
    }

    public int getPoints() {
        return points;
    }

    public HeartSize getHeartSize() {
        return size;
    }

    public boolean isFacingRight() {
        return facingRight;
    }

    public void addTime() {
        // Adds 10 s but never lifts the remaining time above 20 s: with 15 s left it adds 5 s, and
        // with 3 s left it adds 10 s for 13 s. Once the deadline has passed, the remaining time
        // reads 0, so the full 10 s is added to a deadline that is already in the past.
        long delta = Math.min(10 * 1000L, 20 * 1000L - this.getRemainingMillis());
        this.deadline += delta;
        this.extensions++;
    }

    public void shrinkTemporarily() {
        new Smoke();

        // The size change also changes the speed and, through the animator, the frames and y
        // position.
        size = HeartSize.SMALL;

        Delay t = new Delay();
        t.setListener(new Tickable() {
            @Override
            public void tick() {
                size = HeartSize.NORMAL;
            }
        });
        // After 5 s the Delay's listener restores NORMAL.
        t.setDuration(5 * 1000);
    }

    public void addPoints() {
        // Points use the streak before it is incremented, so consecutive hits score 1, 2, 3, and
        // after resetStreak the next hit scores 1 again.
        this.points += 1 + (1 * this.streak);
        this.streak++;

        new ScorePopup();
        // Switches the animator to its timed scoring frames.
        this.animator.startTimer();
    }

    public void toggleDirection() {
        this.facingRight = !this.facingRight;
        this.animator.restartFrames();
    }

    public void resetStreak() {
        this.streak = 0;
    }

    private void drawTimer(Canvas c) {
        float fullWidth = this.redBar.getWidth();
        float height = this.redBar.getHeight();
        Rect rSrc = new Rect(0, 0, (int)fullWidth, (int)height);

        // Bar width scales with remaining time against a full bar of 20 s, so 10 s left gives half
        // the bitmap width.
        float width = fullWidth * (this.getRemainingMillis() / (20.0f * 1000.0f));
        float x = ScreenMetrics.getInstance().dpToPx(7);
        float y = ScreenMetrics.getInstance().dpToPx(6);
        float h = y + height;
        float w = x + width;
        RectF rDst = new RectF(x, y, w, h);
        DrawQueue.getInstance().addBitmapRect(DrawItem.Layer.VERY_HIGH, this.redBar, rSrc, rDst, null);

        float size = ScreenMetrics.getInstance().dpToPx(18);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setShadowLayer(1, 1, 1, 0x88000000);

        String s = "Time : " + this.formatTime() + " sec.";
        Rect r = new Rect();
        paint.getTextBounds(s, 0, s.length(), r);

        float offset = ScreenMetrics.getInstance().dpToPx(1);
        x += offset;

        // Centers the text vertically in the bar: the baseline sits d above the bar's bottom edge.
        float d = (height - r.height()) / 2.0f;
        DrawQueue.getInstance().addText(DrawItem.Layer.EXTREMERY_HIGH, s, x, y + height - d, paint);
    }

    @Override
    public void clear() {
        // 160 is the midpoint of the 42..278 range, and y comes from the animator.
        this.setPosition(160, this.getY());
        this.applyStageInfo(GameActivity.getInstance().getProgress());
    }

    public void applyStageInfo(GameProgress progress) {
        this.points = progress.getPoints();
        // Turns the saved remaining time back into an absolute deadline counted from now.
        this.deadline = System.currentTimeMillis() + progress.getRemainingMillis();
    }

    @Override
    public void update(float dt) {
        // Moves by velocity first, then clamps the result.
        super.update(dt);

        float x = this.getX();
        x = clamp(x, 42, 278);

        this.setPosition(x, this.getY());

        // The exact float comparison works because clamp returns the bound values themselves.
        if (x == 42.0f || x == 278.0f) {
            this.animator.stopFrames();
        }

        long nowMs = System.currentTimeMillis();
        if (nowMs > this.deadline) {
            // This runs on every update after the deadline, not just once.
            Game.getInstance().updateScore();
        }
    }

    @Override
    public void draw(Canvas c) {
        // Draws the sprite, then queues the timer bar, the timer text and the points on higher
        // layers.
        super.draw(c);

        this.drawTimer(c);
        this.drawPoints(c);
    }

    public void setFacingRight(boolean facingRight) {
        this.facingRight = facingRight;
    }

    public static float clamp(float x, float min, float max) {
        // For example, clamp(300, 42, 278) returns 278 and clamp(100, 42, 278) returns 100.
        if (x < min) {
            return min;
        } else if (x > max) {
            return max;
        } else {
            return x;
        }
    }
}
