/*
 * Drives the movie screen under Robolectric. `play` builds the activity with a faked three-second
 * media length and hands it its surface. The tests then check the clip's 16:9 sizing, the finish
 * after playback, the result given back to the main screen's page, and the tap controls for sound
 * and skipping. Playback time and the controls' timers move only as the main looper is idled, so
 * each check follows an idle or a wait.
 */
package com.dorlabex.psychixx.en.droid;

import static android.content.DialogInterface.*;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {

	private MovieActivity play(Intent intent) {
		// Every media source reports a 3000 ms duration, so playback ends once the looper has
		// advanced past three seconds. The completion test relies on this: it checks at 2 s that
		// the movie is still playing and at 4 s that it has finished.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
		// Calling `surfaceCreated` by hand gives the activity the holder of its surface view,
		// which is what the playback is drawn on.
		movie.surfaceCreated(((SurfaceView) movie.findViewById(R.id.surface)).getHolder());
		return movie;
	}

	@Test
	public void completionReturnsAndMainLoadsTutorialFinish() {
		Device.prepare();
		MainActivity main = Device.startMain(null);
		WebView web = main.getWebView();
		// The tutorial-movie route makes MainActivity start MovieActivity for a result, and that
		// start is captured below as `request`.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://game.example/r?_r=tutorial_movie_android");
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		MovieActivity movie = play(request);
		ViewGroup.LayoutParams size = movie.findViewById(R.id.surface).getLayoutParams();
		// The surface is laid out at 16:9, and the width-to-height ratio must be within 0.01 of
		// that.
		assertEquals(16 / 9.0, size.width / (double) size.height, 0.01);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(movie.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(movie.isFinishing());
		// Handing the movie's result code and intent back to main must make the page load the
		// tutorial-finish route with MOVIE=OFF appended.
		shadowOf(main).receiveResult(request, shadowOf(movie).getResultCode(), shadowOf(movie).getResultIntent());
		assertEquals("https://game.example/r?_r=tutorial_finish&MOVIE=OFF", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Clicks the given button of the latest dialog, then idles the looper so the click's handler
	 * has run before the next assert.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void tapShowsControlsForFourSecondsSoundTogglesSkipAsks() throws Exception {
		MovieActivity movie = play(null);
		View surface = movie.findViewById(R.id.surface);
		View skip = movie.findViewById(R.id.img_btn_skip);
		ImageView sound = movie.findViewById(R.id.img_btn_sound);
		AudioManager audio = movie.getSystemService(AudioManager.class);
		assertEquals(GONE, skip.getVisibility());
		assertTrue(audio.getStreamVolume(STREAM_MUSIC) > 0);

		surface.performClick();
		assertEquals(VISIBLE, skip.getVisibility());
		assertEquals(VISIBLE, sound.getVisibility());
		assertEquals(R.drawable.movie_vol_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// After a real three-second sleep and an idle the controls are still shown. Then `waitFor`
		// waits until both have hidden, which is the four-second display the test name refers to.
		Thread.sleep(3000);
		shadowOf(getMainLooper()).idle();
		assertEquals(VISIBLE, skip.getVisibility());
		Device.waitFor(() -> skip.getVisibility() == GONE && sound.getVisibility() == GONE);

		surface.performClick();
		sound.performClick();
		// Tapping the sound button mutes the music stream to 0 and hides the controls at once. The
		// next tap shows the vol_off icon, and tapping sound again brings the volume back above
		// zero.
		assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(GONE, sound.getVisibility());
		surface.performClick();
		assertEquals(R.drawable.movie_vol_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertTrue(audio.getStreamVolume(STREAM_MUSIC) > 0);

		// Back asks "Skip the movie?". Declining keeps the movie running, while tapping skip and
		// then the positive button finishes it.
		movie.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Skip the movie?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(BUTTON_NEGATIVE);
		assertFalse(movie.isFinishing());
		surface.performClick();
		skip.performClick();
		answer(BUTTON_POSITIVE);
		assertTrue(movie.isFinishing());
	}
}
