/*
 * Shows a fading smoke image that follows the player. It adds itself to the Stage when built,
 * fades as its FiniteTimer index rises, and removes itself when that timer finishes.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Paint;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;

public class Smoke extends Sprite implements FiniteTimer.Listener {
    private final FiniteTimer fade;

    public Smoke() {
        this.fade = new FiniteTimer(45, 30, this);

        Stage.getInstance().add(this);
    }

    @Override
    public void onFinished(FiniteTimer timer) {
        Stage.getInstance().remove(this);
    }

    /**
     * Position is read from the player on each call, so the smoke tracks the player and any
     * position update stores no lasting offset.
     */
    @Override
    public float getX() {
        Player p = Game.getInstance().getPlayer();
        return p.getX();
    }

    @Override
    public float getY() {
        Player p = Game.getInstance().getPlayer();
        return p.getY();
    }

    @Override
    protected Paint createPaint() {
        Paint paint = new Paint();
        // Index 0 gives 0.9 × 256 ≈ 230 alpha, and index 10 gives 0.7 × 256 ≈ 179.
        float f = 0.9f - this.fade.getIndex() * 0.02f;
        paint.setAlpha((int) (f * 256.0f));
        return paint;
    }

    @Override
    protected int getImageRes() {
        return R.drawable.kemuri;
    }
}
