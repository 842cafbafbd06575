/*
 * Shows the minigame's start screen, launches the game for a result, and then turns the same
 * layout into a results page. The returned score is merged into a top-five list kept in
 * SharedPreferences. The five ranks are then drawn alongside a judgement image chosen by where the
 * score landed. Two chained timers first enable the finish button and then close the screen. The
 * Back key is swallowed, so the screen is left only through the buttons or the timer.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.MinigameManager;
import com.dorlabex.psychixx.en.droid.trackings.TrackingDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * リングオの広告画面
 */
public class AdvertiseActivity extends Activity {
	// 各ランクのゲームスコア表示用TextViewのリソースID
	private static final int[] rankViewIds = new int[] { //
		R.id.rank0, R.id.rank1, R.id.rank2, R.id.rank3, R.id.rank4 };

	// リザルト時に表示されるメッセージ画像のリソースID
	// 登場キャラクター画像も同時に使うので配列の並びは「キャラクター」 x
	// 「メッセージ配列」と対になります
	private static final int[] resultMsgIds = new int[] { //
		R.drawable.resultmsg1, R.drawable.resultmsg2, R.drawable.resultmsg3 };

	// リザルト時に表示される登場キャラクター画像のリソースID
	// 配列の並びは「登場キャラクター」 x 「メッセージ配列」と対になります
	private static final int[] resultImageIds = new int[] { //
		R.drawable.kumarslt1, R.drawable.kumarslt2, R.drawable.kumarslt3 };

	/**
	 * Bound to the thread that creates the activity, so work posted through it runs there rather
	 * than on a timer thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Enables the finish button at once and closes the screen 5000 ms later; the Timer cancels
	 * itself inside run so its thread stops after one firing.
	 */
	private void scheduleFinish() {
		handler.post(() -> ((Button)findViewById(R.id.fin_btn)).setEnabled(true));
		final Timer timer = new Timer(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				onClickFin(null);
			}
		}, 5000);
	}

	/**
	 * Reads slots rank0 to rank4 from preferences named after this class; -1 marks an empty slot,
	 * so a first run gives five -1 values.
	 */
	private List<Integer> loadRanks() {
		SharedPreferences pref = getSharedPreferences(
				AdvertiseActivity.class.getSimpleName(), MODE_PRIVATE);
		List<Integer> ranks = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			ranks.add(pref.getInt("rank" + i, -1));
		}
		return ranks;
	}

	/**
	 * ゲームを開始する。
	 */
	public void startGame() {
		// Request code 1234 is the one onActivityResult matches in order to read the score.
		startActivityForResult(new Intent(this, GameActivity.class), 1234);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// Only the down press is consumed; the up event falls out of the switch to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1234: {
			// Passes the game's result on to whatever started this screen.
			setResult(resultCode, data);
			int score = data.getIntExtra("score", 0);
			List<Integer> ranks = saveScore(score);
			showResult(score, ranks);
			// After 2000 ms scheduleFinish enables the button and starts its own 5000 ms
			// countdown, so the screen closes about 7 seconds after the result appears.
			final Timer timer = new Timer(false);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					scheduleFinish();
				}
			}, 2000);
			break;
		}
		}
	}

	/** この画面を閉じる。 */
	public void onClickBack(View v) {
		finish();
	}

	/** この画面を閉じる。 */
	public void onClickFin(View v) {
		finish();
	}

	/** ゲームを開始する。 */
	public void onClickStart(View v) {
		MinigameManager.getInstance().start(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertise);
		TrackingDispatcher.getInstance().onCreate(savedInstanceState, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackingDispatcher.getInstance().onResume(this);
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
	 * ローディング表示を行う。
	 */
	public void showLoading(boolean disabled) {
		// The progress bar is always shown; the screen overlay is added only when disabled is
		// true.
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		if (!disabled)
			return;
		findViewById(R.id.screen).setVisibility(View.VISIBLE);
	}

	private void showResult(int score, List<Integer> ranks) {
		// The result page replaces the advert within the same layout.
		findViewById(R.id.adv_layout).setVisibility(View.GONE);
		findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.score)).setText(Integer.toString(score));
		for (int i = 0; i < 5; i++) {
			setRankText(i, ranks.get(i));
		}

		// The index picks a matching pair from resultMsgIds and resultImageIds, so the two arrays
		// must keep the same length and order.
		int index = judgeIndex(score, ranks);

		ImageView judge = (ImageView)findViewById(R.id.img_judge);
		judge.setBackgroundResource(resultMsgIds[index]);

		ImageView player = (ImageView)findViewById(R.id.img_player);
		player.setBackgroundResource(resultImageIds[index]);
	}

	/**
	 * ローディング表示を中止する。
	 */
	public void hideLoading() {
		findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		findViewById(R.id.screen).setVisibility(View.INVISIBLE);
	}

	// //////////////////////////////////////////////////////////////////////////
	// プライベートメソッド

	private int judgeIndex(int score, List<Integer> ranks) {
		int index = 0;
		if (score >= ranks.get(0)) {
			index = 0;
		} else if (score >= ranks.get(ranks.size() - 1)) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	private void setRankText(int rank, int score) {
		TextView tv = (TextView)findViewById(rankViewIds[rank]);
		// -1 is the empty-slot marker from loadRanks and is shown as a centred dash.
		if (score == -1) {
			tv.setText("-");
			tv.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
		} else {
			tv.setText(Integer.toString(score));
			tv.setGravity(Gravity.RIGHT);
		}
	}

	private List<Integer> saveScore(int score) {
		SharedPreferences pref = getSharedPreferences(
				AdvertiseActivity.class.getSimpleName(), MODE_PRIVATE);
		List<Integer> ranks = loadRanks();
		// Six values are sorted into descending order and the lowest is dropped. Example: stored
		// 50,-1,-1,-1,-1 plus 30 sorts to 50,30,-1,-1,-1,-1 and keeps 50,30,-1,-1,-1.
		ranks.add(score);
		Collections.sort(ranks);
		Collections.reverse(ranks);
		ranks = ranks.subList(0, 5);
		SharedPreferences.Editor editor = pref.edit();
		// Clearing first leaves only the five rank keys in the file.
		editor.clear();
		for (int i = 0; i < 5; i++) {
			editor.putInt("rank" + i, ranks.get(i));
		}
		editor.commit();
		return ranks;
	}
}
