/*
 * Plays the bundled mov.mp4 and closes when it ends, when playback cannot start, or when the user
 * confirms the skip dialog. The MediaPlayer exists only while its surface does: it is created and
 * started in surfaceCreated and released in surfaceDestroyed. A tap shows the skip and sound
 * buttons, and a timer thread hides them again four seconds later by posting back to the UI
 * thread. A screen wake lock is held from onResume to onPause, and the sound setting writes the
 * device's music stream volume.
 */
package com.dorlabex.psychixx.en.droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlabex.psychixx.en.droid.misc.AppUtils;
import com.dorlabex.psychixx.en.droid.misc.ScreenMetrics;
import com.dorlabex.psychixx.en.droid.trackings.TrackingDispatcher;

import java.io.IOException;

public class MovieActivity extends Activity implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

	private static final String TAG = MovieActivity.class.getSimpleName();

	private SurfaceHolder surfaceHolder;

	/**
	 * 0 means muted and 1 means on; adjustVolume writes the stream volume only when this value
	 * changes.
	 */
	private int volumeStep = 0; // 0:0, 1:中

	private MediaPlayer mediaPlayer;
	private boolean soundOn = false;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Only the latest timer is kept, so startHideTimer can interrupt it.
	 */
	private Thread hideTimerThread = null;
	/**
	 * Created with the activity on the UI thread, so runnables posted from the timer thread touch
	 * views there.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.movie);

		getWindow().setFormat(PixelFormat.TRANSPARENT);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);

		// Sized once, from the screen metrics read at creation.
		fitSurfaceToVideo(surfaceView);

		TrackingDispatcher.getInstance().onCreate(savedInstanceState, this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
	}

	@Override
	protected void onResume() {
		TrackingDispatcher.getInstance().onResume(this);

		super.onResume();
		// Held only while in the foreground; onPause releases it.
		acquireWakeLock();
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

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mediaPlayer = new MediaPlayer();
			AssetFileDescriptor afd = getAssets().openFd("mov.mp4");
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The caller may close the descriptor once setDataSource has returned.
			afd.close();
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setOnCompletionListener(this);
			// prepare blocks until the player is ready, so start can follow at once.
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Since volumeStep starts at 0, this first call always sets the music stream volume to
			// 5 and arms the hide timer.
			enableSound(this);
		} catch (IllegalArgumentException e) {
			// Any of these failures ends the screen; a player that was already created is released
			// when the surface goes.
			finish();
		} catch (IllegalStateException e) {
			finish();
		} catch (IOException e) {
			finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer == null) return;
		mediaPlayer.release();
		mediaPlayer = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  // 戻るボタンが押された場合
			if (event.getAction() == KeyEvent.ACTION_DOWN) {  // キーを押した時のみ処理をする
				showSkipDialog();
				// Back asks before skipping instead of closing at once.
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	public void onClickSkipBtn(View v) {
		showSkipDialog();
		// The button was visible when tapped, so this toggle hides the controls.
		toggleControls();
	}

	public void onClickSoundBtn(View v) {
		soundOn = !soundOn;
		adjustVolume(soundOn);
		// The toggle hides the controls, so the new sound icon appears the next time they are
		// shown.
		toggleControls();
	}

	public void onClickSurface(View v) {
		toggleControls();
	}

	/**
	 * Only a change of state reaches AudioManager: turning on from step 0 sets the music stream to
	 * 5, turning off from step 1 sets it to 0, and a repeated request is ignored. These are
	 * absolute stream levels, not a share of the device maximum.
	 */
	private void adjustVolume(boolean turnOnSound) {
		boolean changed = false;

		if (turnOnSound) {
			if (volumeStep == 0) {//設定変更フラグ
				volumeStep = 1;
				changed = true;
			}
		} else {
			if (volumeStep == 1) {//設定変更フラグ
				volumeStep = 0;
				changed = true;
			}
		}

		if (changed) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (turnOnSound) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		}
	}

	private void releaseWakeLock() {
		// The null check lets this run twice in a row, as acquireWakeLock does.
		if (wakeLock == null) return;
		wakeLock.release();
		wakeLock = null;

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Wake Lock状態に.
	 */
	private void acquireWakeLock() {
		// Releasing first keeps a repeated onResume from holding two locks.
		releaseWakeLock();
		final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		wakeLock.acquire();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/* 動画が再生完了した時に呼ばれるコールバック */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A finished movie closes the screen, the same as a confirmed skip.
		finish();
	}

	public void enableSound(final Context context) {
		soundOn = true;
		adjustVolume(soundOn);
		startHideTimer();
	}

	/**
	 * 背景（動画）にsurfaceViewがフィッテングするようにする。
	 */
	private void fitSurfaceToVideo(SurfaceView movieSurface) {
		ScreenMetrics.reset();
		final ScreenMetrics metrics = ScreenMetrics.getInstance();
		// Zero metrics leave the surface at its layout size.
		if (metrics.getMaxDimension() <= 0) return;
		if (metrics.getMinDimension() <= 0) return;

		ViewGroup.LayoutParams surfaceParams = movieSurface.getLayoutParams();


		// Fits a 16:9 box inside the screen, with the longer side as width. For 1920x1200 (ratio
		// 1.6), width is 1920 and height 1080; for 2340x1080 (about 2.17), height is 1080 and
		// width 1920.
		if (metrics.getMaxDimension() / (double) metrics.getMinDimension() < 16 / 9.0) {
			surfaceParams.width = metrics.getMaxDimension();
			surfaceParams.height = (int) (surfaceParams.width / (16 / 9.0));
		} else {
			surfaceParams.height = metrics.getMinDimension();
			surfaceParams.width = (int) (surfaceParams.height * (16 / 9.0));
		}

		movieSurface.setLayoutParams(surfaceParams);
	}

	private boolean areControlsVisible() {
		ImageView skipButton = (ImageView) findViewById(R.id.img_btn_skip);
		ImageView soundButton = (ImageView) findViewById(R.id.img_btn_sound);
		// Either button counts, matching how toggleControls shows both together.
		return skipButton.getVisibility() == View.VISIBLE || soundButton.getVisibility() == View.VISIBLE;
	}

	public void showSkipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(AppUtils.getString(R.string.skip_movie));
		builder.setPositiveButton(AppUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				MovieActivity.this.finish();
			}
		});
		builder.setNegativeButton(AppUtils.getString(R.string.no), null);
		builder.create();
		builder.show();
	}

	/**
	 * ボタンを表示したり隠したりする
	 * 表示するときは、数秒後に自動的に隠すように設定する
	 */
	private void toggleControls() {
		ImageView skipButton = (ImageView) findViewById(R.id.img_btn_skip);
		ImageView soundButton = (ImageView) findViewById(R.id.img_btn_sound);
		// The skip button's state decides the direction; both buttons change together here.
		if (skipButton.getVisibility() == View.GONE) {
			skipButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			if (soundOn) {
				soundButton.setImageResource(R.drawable.movie_vol_on);
			} else {
				soundButton.setImageResource(R.drawable.movie_vol_off);
			}

			// Each show restarts the four-second hide timer.
			startHideTimer();
		} else {
			skipButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		}

	}

	/**
	 * 4秒後にボタンを非表示にするタイマーをスタートする。前のタイマーはキャンセルする。
	 */
	public void startHideTimer() {
		// Interrupting cancels a pending hide, because the sleep's InterruptedException is
		// swallowed.
		if (hideTimerThread != null) hideTimerThread.interrupt();

		hideTimerThread = new Thread() {
			private void toggleIfVisible() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread, so controls the user already hid are not
						// shown again.
						if (areControlsVisible()) toggleControls();
					}
				});
			}

			@Override
			public void run() {
				try {
					sleep(1000 * 4);
					toggleIfVisible();
				} catch (InterruptedException e) {
				} catch (Exception e) {
					// Any other failure still hides the controls.
					toggleIfVisible();
				}
			}
		};

		hideTimerThread.start();
	}
}
