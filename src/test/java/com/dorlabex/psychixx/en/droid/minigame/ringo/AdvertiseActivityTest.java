/*
 * Covers the ringo minigame. The main test goes from the page's minigame route through
 * AdvertiseActivity's start and a 20-second GameActivity round driven frame by frame. It then
 * checks the result screen with its five-place ranking and the score returned to the page,
 * encrypted with the server's challenge. Other tests check ranking and judging alone, the network
 * error on a bad or missing answer, and that score and time survive recreation. Stage is a shared
 * instance, so `tearDown` clears it and the app.server property after each test.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlabex.psychixx.en.droid.Device;
import com.dorlabex.psychixx.en.droid.MainActivity;
import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.sprite.Game;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable.Priority;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseActivityTest {

	@After
	public void tearDown() {
		Stage.getInstance().clear();
		System.clearProperty("app.server");
	}

	@Test
	public void minigameRoundEndsInEncryptedScore() throws Exception {
		Device.prepare();
		AppServer server = new AppServer();
		String base = server.start();
		try {
			MainActivity main = Device.startMain(null);
			WebView web = main.findViewById(R.id.webView);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://game.example/r?_r=minigame_android");
			Intent advStart = shadowOf(main).getNextStartedActivityForResult().intent;
			AdvertiseActivity adv = Robolectric.buildActivity(AdvertiseActivity.class, advStart).setup().get();
			((ViewGroup) adv.findViewById(R.id.adv_layout)).getChildAt(1).performClick();
			Device.waitFor(() -> shadowOf(adv).peekNextStartedActivityForResult() != null);
			Intent gameStart = shadowOf(adv).getNextStartedActivityForResult().intent;

			GameActivity game = Robolectric.buildActivity(GameActivity.class, gameStart).setup().get();
			// The Game is added to the stage by hand, and frames are run by hand on a 320x412
			// canvas with a 0.05 s delta after each 50 ms sleep.
			Stage.getInstance().add(new Game(), Priority.EXTREMERY_HIGH);
			Canvas canvas = new Canvas(Bitmap.createBitmap(320, 412, Bitmap.Config.ARGB_8888));
			long t = System.currentTimeMillis();
			boolean right = false;
			// At frame 8 the direction button is clicked, and by frame 9 the player's facing must
			// have flipped. Up to 2000 frames (about 100 s) are allowed, and the round must end no
			// sooner than 20 s of real time.
			for (int i = 0; !game.isFinishing() && i < 2000; i++) {
				if (i == 9) assertNotEquals(right, Game.getInstance().getPlayer().isFacingRight());
				if (i == 8) {
					right = Game.getInstance().getPlayer().isFacingRight();
					game.findViewById(R.id.btn_chg_dir).performClick();
				}
				Thread.sleep(50);
				Stage.getInstance().frame(0.05f, canvas);
			}
			assertTrue(game.isFinishing() && System.currentTimeMillis() - t >= 20_000);
			int score = Game.getInstance().getPlayer().getPoints();

			shadowOf(adv).receiveResult(gameStart, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
			// After one play the text is the score, "00" for the first judge and first player
			// image, then the score as the only rank. The score is also stored as rank0 in the
			// AdvertiseActivity preferences.
			assertEquals(score + " 00 " + score + " - - - -", shown(adv));
			assertEquals(score, adv.getSharedPreferences("AdvertiseActivity", 0).getInt("rank0", -1));
			View fin = adv.findViewById(R.id.fin_btn);
			// The finish button starts disabled and is enabled after a delay. The activity then
			// finishes by itself more than 6.5 s after that delay began.
			assertFalse(fin.isEnabled());
			t = System.currentTimeMillis();
			Device.waitFor(fin::isEnabled);
			assertFalse(adv.isFinishing());
			Device.waitFor(adv::isFinishing);
			assertTrue(System.currentTimeMillis() - t > 6500);

			shadowOf(main).receiveResult(advStart, shadowOf(adv).getResultCode(), shadowOf(adv).getResultIntent());
			Uri end = Uri.parse(shadowOf(web).getLastLoadedUrl());
			assertTrue(end.toString().startsWith(base + "r?_r=minigame_end_android&"));
			// `hash` is URL-safe Base64. Its first 8 bytes are the CBC IV and the rest is Blowfish
			// ciphertext, keyed by the UTF-8 challenge the server issued for the returned id. It
			// must decrypt to the score in decimal.
			byte[] hash = Base64.getUrlDecoder().decode(end.getQueryParameter("hash"));
			Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			byte[] key = server.getChallenge(Long.parseLong(end.getQueryParameter("id"))).getBytes("UTF-8");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(hash, 0, 8));
			assertEquals("" + score, new String(c.doFinal(hash, 8, hash.length - 8), "UTF-8"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Renders the result screen as one string: the score, then the judge and player image indexes
	 * joined with no space (0 to 2, or -1 if neither list holds the image), then the five rank
	 * texts. For example, "30 11 50 30 - - -" means a score of 30, the second judge and player
	 * images, and ranks 50 and 30.
	 */
	private static String shown(AdvertiseActivity adv) {
		int judge = shadowOf(adv.findViewById(R.id.img_judge).getBackground()).getCreatedFromResId();
		int player = shadowOf(adv.findViewById(R.id.img_player).getBackground()).getCreatedFromResId();
		String s = ((TextView) adv.findViewById(R.id.score)).getText() + " " + Arrays.asList(R.drawable.resultmsg1, R.drawable.resultmsg2, R.drawable.resultmsg3).indexOf(judge)
				+ Arrays.asList(R.drawable.kumarslt1, R.drawable.kumarslt2, R.drawable.kumarslt3).indexOf(player);
		for (int id : new int[] { R.id.rank0, R.id.rank1, R.id.rank2, R.id.rank3, R.id.rank4 })
			s += " " + ((TextView) adv.findViewById(id)).getText();
		return s;
	}

	@Test
	public void rankingKeepsBestFiveAndJudgesTheScore() {
		AdvertiseActivity adv = Robolectric.setupActivity(AdvertiseActivity.class);
		List<String> seen = new ArrayList<>();
		for (int score : new int[] { 50, 30, 70, 10, 60, 20, 5 }) {
			adv.onActivityResult(1234, Activity.RESULT_OK, new Intent().putExtra("score", score));
			seen.add(shown(adv));
		}
		// 50 tops the empty list (00), 30 ranks below it (11) and 70 is a new best (00). 10 takes
		// fourth place, and 60 fills the list as 70 60 50 30 10. 20 then pushes out 10, and 5 does
		// not rank at all, which gives "22".
		assertEquals(Arrays.asList("50 00 50 - - - -", "30 11 50 30 - - -", "70 00 70 50 30 - -", "10 11 70 50 30 10 -",
				"60 11 70 60 50 30 10", "20 11 70 60 50 30 20", "5 22 70 60 50 30 20"), seen);
	}

	@Test
	public void answerWithoutIdOrNoAnswerShowsNetworkError() throws Exception {
		Device.prepare();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The server answers every path with the same 14-byte body. Round 0 gets that answer, and
		// round 1 finds the server stopped. Both rounds must end in a "Network error" dialog, with
		// the overlay hidden again and no activity started.
		http.createContext("/", x -> {
			x.sendResponseHeaders(200, 14);
			x.getResponseBody().write("minigame?c=abc".getBytes());
			x.close();
		});
		http.start();
		System.setProperty("app.server", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
		try {
			for (int round = 0; round < 2; round++) {
				if (round == 1) http.stop(0);
				// A dialog counts as new only when it differs from the one that was latest before
				// this round began.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				AdvertiseActivity adv = Robolectric.setupActivity(AdvertiseActivity.class);
				adv.onClickStart(null);
				// The overlay is visible as soon as `onClickStart` returns, while the request is
				// still pending.
				assertEquals(View.VISIBLE, adv.findViewById(R.id.screen).getVisibility());
				Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
				assertEquals("Network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
				assertEquals(View.INVISIBLE, adv.findViewById(R.id.screen).getVisibility());
				assertNull(shadowOf(adv).getNextStartedActivity());
			}
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void rotationKeepsScoreAndTime() throws Exception {
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 412, Bitmap.Config.ARGB_8888));
		for (int round = 0; round < 2; round++) {
			Stage.getInstance().clear();
			Stage.getInstance().add(new Game(), Priority.EXTREMERY_HIGH);
			// Two frames run before the player is read, as in PlayerTest's setup.
			Stage.getInstance().frame(0, canvas);
			Stage.getInstance().frame(0, canvas);
			if (round == 1) break;
			Game.getInstance().getPlayer().addPoints();
			Game.getInstance().getPlayer().addPoints();
			Thread.sleep(1000);
			c.recreate();
		}
		// Round 0 adds two points and lets one second pass before `recreate`. The new Game in
		// round 1 must show 3 points and under 19.5 s left, so points and elapsed time carry over.
		assertEquals(3, Game.getInstance().getPlayer().getPoints());
		assertTrue(Game.getInstance().getPlayer().getRemainingMillis() < 19_500);
	}
}
