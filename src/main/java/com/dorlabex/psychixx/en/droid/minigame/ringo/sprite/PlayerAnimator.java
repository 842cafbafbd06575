/*
 * Picks the player's current bitmap and vertical position. While a FiniteTimer from a score is
 * active, it shows the tall frames at normal size or the big frames when small, indexed by that
 * timer. Otherwise it shows the two-frame walk cycle from a CyclicTimer, again using the big
 * frames when small. Size and direction are read from the Player held by the Game singleton, so
 * that Player must exist before getFrame or getY is called.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Bitmap;

import com.dorlabex.psychixx.en.droid.R;

public class PlayerAnimator implements FiniteTimer.Listener {

    private FiniteTimer timer;
    private CyclicTimer frameTimer = new CyclicTimer(2, 150);
    private Bitmap[] kumaLeft = new Bitmap[2];
    private Bitmap[] kumaRight = new Bitmap[2];
    private Bitmap[] kumaBigLeft = new Bitmap[2];
    private Bitmap[] kumaBigRight = new Bitmap[2];
    private Bitmap[] kumaTallLeft = new Bitmap[2];
    private Bitmap[] kumaTallRight = new Bitmap[2];
    /**
     * These alias the big arrays, so a small player shows the same bitmaps with or without the
     * timer; only the timer that indexes them differs.
     */
    private Bitmap[] bigLeftFrames = this.kumaBigLeft;
    private Bitmap[] bigRightFrames = this.kumaBigRight;

    public PlayerAnimator() {
        this.kumaLeft[0] = Sprite.loadBitmap(R.drawable.kuma1l);
        this.kumaLeft[1] = Sprite.loadBitmap(R.drawable.kuma2l);
        this.kumaRight[0] = Sprite.loadBitmap(R.drawable.kuma1r);
        this.kumaRight[1] = Sprite.loadBitmap(R.drawable.kuma2r);
        this.kumaBigLeft[0] = Sprite.loadBitmap(R.drawable.kumab1l);
        this.kumaBigLeft[1] = Sprite.loadBitmap(R.drawable.kumab2l);
        this.kumaBigRight[0] = Sprite.loadBitmap(R.drawable.kumab1r);
        this.kumaBigRight[1] = Sprite.loadBitmap(R.drawable.kumab2r);
        this.kumaTallLeft[0] = Sprite.loadBitmap(R.drawable.kuma3l);
        this.kumaTallLeft[1] = Sprite.loadBitmap(R.drawable.kuma4l);
        this.kumaTallRight[0] = Sprite.loadBitmap(R.drawable.kuma3r);
        this.kumaTallRight[1] = Sprite.loadBitmap(R.drawable.kuma4r);
    }

    private boolean hasTimer() {
        return this.timer != null;
    }

    private boolean isSmall() {
        return this.getPlayer().getHeartSize() == HeartSize.SMALL;
    }

    private Player getPlayer() {
        return Game.getInstance().getPlayer();
    }

    public Bitmap getFrame() {
        if (this.hasTimer()) {
            if (this.isSmall()) {
                // The index comes from whichever timer is active, and it picks one of the two
                // frames.
                return this.getPlayer().isFacingRight() ? this.bigRightFrames[this.timer.getIndex()] : this.bigLeftFrames[this.timer.getIndex()];
            } else {
                return this.getPlayer().isFacingRight() ? this.kumaTallRight[this.timer.getIndex()] : this.kumaTallLeft[this.timer.getIndex()];
            }
        } else {
            if (this.isSmall()) {
                return this.getPlayer().isFacingRight() ? this.kumaBigRight[this.frameTimer.getIndex()] : this.kumaBigLeft[this.frameTimer.getIndex()];
            } else {
                return this.getPlayer().isFacingRight() ? this.kumaRight[this.frameTimer.getIndex()] : this.kumaLeft[this.frameTimer.getIndex()];
            }
        }
    }

    public float getY() {
        if (this.hasTimer()) {
            // Timed frames sit higher: normal size moves from 315 to 305 and small moves from 335
            // to 330.
            return this.isSmall() ? 330.0f : 305.0f;
        } else {
            return this.isSmall() ? 335.0f : 315.0f;
        }
    }

    public void startTimer() {
        // Cancels any running timer before replacing it, so at most one timer is held at a time.
        this.onFinished(this.timer);
        this.timer = new FiniteTimer(2, 150, this);
    }

    public void restartFrames() {
        this.frameTimer.restart();
    }

    public void stopFrames() {
        this.frameTimer.stop();
    }

    @Override
    public void onFinished(FiniteTimer timer) {
        // Ignores callbacks from a timer that has already been replaced, which would otherwise
        // drop the new timer.
        if (timer != this.timer) {
            return;
        }
        // startTimer passes the current timer, which may be null; this check turns that case into
        // a no-op.
        if (this.timer == null) {
            return;
        }

        this.timer.cancel();
        this.timer = null;
    }
}
