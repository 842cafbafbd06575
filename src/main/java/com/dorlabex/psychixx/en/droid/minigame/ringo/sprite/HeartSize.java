/*
 * Defines the two heart sizes the player can have, each giving a draw scale, a horizontal speed
 * and an icon. The speed and icon depend on the current player's streak, which is read through the
 * Game singleton.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import com.dorlabex.psychixx.en.droid.R;

public enum HeartSize {
    NORMAL {
        @Override
        public float getScale() {
            return 1.0f;
        }

        @Override
        public float getSpeed() {
            // Streak 0 gives 250 / 3 ≈ 83.3, and each streak point adds only 0.2 / 3, so streak 10
            // gives 84.
            float baseSpeed = 250 + getPlayer().getStreak() * 0.2f;
            return baseSpeed / 3.0f;
        }

        @Override
        public int getIconRes() {
            // The icon switches once the streak reaches 3, so a Player must already be held by the
            // Game when this is called.
            boolean isPro = getPlayer().getStreak() >= 3;
            return isPro ? R.drawable.heart5 : R.drawable.heart3;
        }
    },
    SMALL {
        @Override
        public float getScale() {
            return 0.6f;
        }

        @Override
        public float getSpeed() {
            return 50;
        }

        @Override
        public int getIconRes() {
            boolean isPro = getPlayer().getStreak() >= 3;
            return isPro ? R.drawable.heart5s : R.drawable.heart3s;
        }
    };

    public abstract float getScale();

    public abstract float getSpeed();

    public abstract int getIconRes();

    private static Player getPlayer() {
        return Game.getInstance().getPlayer();
    }
}
