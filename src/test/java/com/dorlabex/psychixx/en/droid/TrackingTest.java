/*
 * Checks, through the log lines written under TrackingService's tag, that an install-referrer
 * broadcast and activity lifecycle events reach both the ads and the analytics service. The
 * install test sends the broadcast from the prepared application and idles the looper. The
 * lifecycle test runs three activities through setup, pause and stop.
 */
package com.dorlabex.psychixx.en.droid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorlabex.psychixx.en.droid.minigame.ringo.AdvertiseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TrackingService;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	/**
	 * Collects the messages under `TrackingService.TAG` whose text ends with `suffix`, in the
	 * order they were logged.
	 */
	private static List<String> logged(String suffix) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TrackingService.TAG))
			if (item.msg.endsWith(suffix)) lines.add(item.msg);
		return lines;
	}

	@Test
	public void installReferrerReachesEveryReceiver() {
		Device.prepare().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x"));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = logged(" referrer utm_source=x");
		// The two receivers may log in either order, so the lines are sorted before comparing.
		lines.sort(null);
		assertEquals(Arrays.asList("ads referrer utm_source=x", "analytics referrer utm_source=x"), lines);
	}

	@Test
	public void lifecycleReachesTrackingServices() {
		Device.prepare();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		Robolectric.buildActivity(SettingActivity.class).setup().pause().stop();
		Robolectric.buildActivity(AdvertiseActivity.class).setup().pause().stop();
		List<String> want = new ArrayList<>();
		// MainActivity expects start and create, then onStart, onResume and onStop, with ads
		// before analytics for each event. No onPause line is expected.
		for (String event : new String[] {"start", "create", "onStart", "onResume", "onStop"})
			for (String service : new String[] {"ads", "analytics"})
				want.add(service + " " + event + " MainActivity");
		assertEquals(want, logged(" MainActivity"));
		// Removing the first two entries drops the start pair. The other two activities are
		// expected to log create, onStart, onResume and onStop.
		want.subList(0, 2).clear();
		want.replaceAll(s -> s.replace("MainActivity", "SettingActivity"));
		assertEquals(want, logged(" SettingActivity"));
		want.replaceAll(s -> s.replace("SettingActivity", "AdvertiseActivity"));
		assertEquals(want, logged(" AdvertiseActivity"));
	}
}
