/*
 * Draws the game on a dedicated thread. surfaceCreated starts that thread, and run adds a new Game
 * to the Stage and loops. The loop ends once renderThread no longer names the running thread, and
 * the Stage is then cleared.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;
import com.dorlabex.psychixx.en.droid.minigame.ringo.sprite.Game;

/**
 * サーフェースビュークラス
 *
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private SurfaceHolder holder = getHolder();
	private Thread renderThread; // レンダリングを行うスレッド
	private FrameTimer frameTimer;

	/**
	 * コンストラクタ
	 */
	public MySurfaceView(Context context) {
		this(context, null);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());

		frameTimer = new FrameTimer();
		// Gives sample a window of ten deltas.
		frameTimer.init(10);
	}

	/**
	 * レンダリングを停止する。
	 */
	public void stopRendering() {
		// The loop checks renderThread on every frame, so clearing or replacing it ends rendering.
		renderThread = null;
	}

	@Override
	public void run() {
		// ゲームのオブジェクトを追加
		Game game = new Game();
		Stage.getInstance().add(game, Renderable.Priority.EXTREMERY_HIGH);

		long lastT = 0;
		// surfaceDestroyed and stopRendering set this field to null, and a new surface replaces
		// it, so an old thread exits on its next check.
		while (renderThread == Thread.currentThread()) {
			long t = System.nanoTime();
			// Elapsed time is in seconds and is 0 on the first frame; for example, 16,000,000 ns
			// gives 0.016.
			float elapsed = lastT == 0 ? 0 : (t - lastT) * 0.000000001f;
			lastT = t;
			Canvas c = holder.lockCanvas();
			// lockCanvas may return null; the frame is then skipped but still paced.
			if (c != null) {
				Stage.getInstance().frame(elapsed, c);
			}

			// Pacing runs before posting, so the canvas stays locked while tick sleeps.
			frameTimer.sample();
			frameTimer.tick();

			if (c != null) holder.unlockCanvasAndPost(c);
		}
		Stage.getInstance().clear();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread = new Thread(this);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread = null;
	}
}
