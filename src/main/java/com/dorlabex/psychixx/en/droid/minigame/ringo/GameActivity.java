/*
 * Hosts the running minigame. It exposes itself through a static getter, keeps the game's progress
 * across recreation and sets the turn button's image. The render thread lives in the surface view.
 * When the game calls finishWithScore, the loop stops and the score goes back as the activity
 * result. The Back key is swallowed during play.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.sprite.Game;
import com.dorlabex.psychixx.en.droid.minigame.ringo.sprite.Trigger;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;
import com.dorlabex.psychixx.en.droid.trackings.TrackingDispatcher;

/**
 * リングオのゲーム画面
 */
public class GameActivity extends Activity {
	/**
	 * Set in onCreate and never cleared, so it points to the most recently created instance.
	 */
	private static GameActivity instance;

	/**
	 * ゲームアクティビティを取得する。
	 */
	public static GameActivity getInstance() {
		return instance;
	}

	private GameProgress progress = new GameProgress();
	private boolean turnRight; // 初期方向の向き

	/**
	 * サーフェースビューを取得する。
	 */
	public MySurfaceView getSurfaceView() {
		return (MySurfaceView)findViewById(R.id.surface_view);
	}

	/**
	 * 初期方向の向きを取得する。
	 */
	public boolean isTurnRight() {
		return turnRight;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/** 方向切り替えボタンが押下された時の処理 */
	public void onClickChgDir(View v) {
		Game game = Game.getInstance();
		if (game == null)
			return;

		// Does nothing until both the game and its trigger exist.
		Trigger trigger = game.getTrigger();
		if (trigger == null)
			return;
		trigger.arm();
		// After the trigger is armed, the button image follows the direction the player is facing.
		setTurnDirection(game.getPlayer().isFacingRight());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		if (savedInstanceState != null)
			progress = (GameProgress)savedInstanceState.getSerializable("progress");

		// 初期方向の設定
		turnRight = AppUtils.nextRandom(2) == 0;
		setTurnDirection(!isTurnRight());

		TrackingDispatcher.getInstance().onCreate(savedInstanceState, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackingDispatcher.getInstance().onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Progress is refreshed from the live player before it is serialised, so onCreate restores
		// current values.
		Game game = Game.getInstance();
		if (game != null)
			progress.update(game.getPlayer());
		outState.putSerializable("progress", progress);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TrackingDispatcher.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackingDispatcher.getInstance().onStop(this);
	}

	/**
	 * ゲーム画面を終了する。
	 */
	public void finishWithScore(int score) {
		// Ends the render loop before leaving; the score travels under the key "score", which
		// AdvertiseActivity reads.
		getSurfaceView().stopRendering();

		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putInt("score", score);
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 変方向ボタンの表示を設定する。
	 */
	public void setTurnDirection(boolean isLeft) {
		// true selects the right-turn image and false the left-turn one.
		findViewById(R.id.btn_chg_dir).setBackgroundResource(
				isLeft ? R.drawable.turn_rgt_selector
						: R.drawable.turn_lft_selector);
	}

	/**
	 * 現在のゲーム進捗を取得する。
	 */
	public GameProgress getProgress() {
		return progress;
	}
}
