/*
 * Runs a one-shot callback from the stage loop. The object registers itself with the Stage when it
 * is built and measures wall time from its last clear(). On the first update at or past the
 * duration, it calls the listener and removes itself.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Canvas;

import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;

public class Delay implements Renderable {

    private long startNanos;
    private long durationMs;
    private Tickable listener;

    public Delay() {
        Stage.getInstance().add(this);
    }

    @Override
    public void clear() {
        // This is the only place the start time is set, and update measures elapsed time from it.
        this.startNanos = System.nanoTime();
    }

    @Override
    public void update(float dt) {
        long dtNanos = System.nanoTime() - this.startNanos;
        long dtMs = dtNanos / 1000000;
        // With a 5000 ms duration, an update at 4999 ms returns and one at 5000 ms fires.
        if (dtMs < this.durationMs) {
            return;
        }

        if (this.listener != null) {
            this.listener.tick();
        }

        Stage.getInstance().remove(this);
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setListener(Tickable listener) {
        this.listener = listener;
    }

    public void cancel() {
        // Clearing the listener first means no callback can run even if one more update happens.
        this.listener = null;
        Stage.getInstance().remove(this);
    }

    @Override
    public void draw(Canvas c) {

    }
}
