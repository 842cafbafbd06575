/*
 * Tests the player's scoring with drops placed on it. Catches build a streak and a miss resets it,
 * a time bonus refills the clock but not past 20 seconds, and a poison drop shrinks the heart for
 * at least five seconds. Before each test a GameActivity is set up and a fresh Game is put on the
 * shared stage and run for two frames before the player is read. `tearDown` empties the stage
 * again.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorlabex.psychixx.en.droid.minigame.ringo.GameActivity;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable.Priority;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 412, Bitmap.Config.ARGB_8888));
	private Player p;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupActivity(GameActivity.class);
		Stage.getInstance().clear();
		Stage.getInstance().add(new Game(), Priority.EXTREMERY_HIGH);
		frame(0);
		frame(0);
		p = Game.getInstance().getPlayer();
	}

	@After
	public void tearDown() {
		Stage.getInstance().clear();
	}

	/**
	 * Sleeps `ms` of real time and then runs one frame with delta 0, so timing checks here follow
	 * the wall clock.
	 */
	private void frame(long ms) throws InterruptedException {
		Thread.sleep(ms);
		Stage.getInstance().frame(0, canvas);
	}

	/**
	 * Runs a frame, places the drop `belowPlayer` pixels under the player, and runs another frame
	 * so the catch is judged. 0 lands on the player and 100 misses.
	 */
	private void fall(Drop d, float belowPlayer) throws InterruptedException {
		frame(0);
		d.setPosition(p.getX(), p.getY() + belowPlayer);
		frame(0);
	}

	@Test
	public void catchesPayTheStreakAndAMissEndsIt() throws Exception {
		// Three catches in a row give 6 points. A miss sets the streak to 0, and the next catch
		// brings the total only to 7.
		for (int i = 0; i < 3; i++) fall(new DangerDrop(), 0);
		assertEquals(6, p.getPoints());
		fall(new DangerDrop(), 100);
		assertEquals(0, p.getStreak());
		fall(new DangerDrop(), 0);
		assertEquals(7, p.getPoints());
	}

	@Test
	public void timeBonusFillsUpToTwentySeconds() throws Exception {
		frame(1000);
		// After one second has elapsed, the bonus must bring the time left back above 19.5 s
		// without exceeding 20 s.
		fall(new TimeBonusDrop(), 0);
		long left = p.getRemainingMillis();
		assertTrue(left > 19_500 && left <= 20_000);
	}

	@Test
	public void poisonAppleShrinksForFiveSeconds() throws Exception {
		fall(new ScoreDrop(), 0);
		assertEquals(HeartSize.SMALL, p.getHeartSize());
		long t = System.currentTimeMillis();
		while (p.getHeartSize() == HeartSize.SMALL && System.currentTimeMillis() - t < 8000) frame(50);
		assertEquals(HeartSize.NORMAL, p.getHeartSize());
		assertTrue(System.currentTimeMillis() - t >= 5000);
	}
}
