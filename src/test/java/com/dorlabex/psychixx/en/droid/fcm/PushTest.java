/*
 * Tests push messaging. The token service posts the device token to AppServer, and after a refused
 * post the token is sent again when MainActivity starts. Incoming messages become vibrating
 * notifications whose tap opens MainActivity on the game URL, and vibration follows the settings
 * screen. `registrar` finds the background registration thread by its stack, so the tests can wait
 * on it or interrupt it.
 */
package com.dorlabex.psychixx.en.droid.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.dorlabex.psychixx.en.droid.Device;
import com.dorlabex.psychixx.en.droid.MainActivity;
import com.dorlabex.psychixx.en.droid.SettingActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Returns the first thread with a stack frame in DeviceRegistrar or a nested class of it (the
	 * name prefix also matches "$" names), or null when no such thread is running.
	 */
	private static Thread registrar() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : e.getValue())
				if (f.getClassName().startsWith(DeviceRegistrar.class.getName())) return e.getKey();
		return null;
	}

	@Test
	public void tokenReachesServerAndIsResentAfterRefusal() throws Exception {
		Device.prepare();
		String token = FirebaseInstanceId.getInstance().getToken(), uuid = MainActivity.getUuid();
		AppServer server = new AppServer();
		server.start();
		try {
			Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
			// Waits until the server holds this uuid's token and the registration thread has
			// ended.
			Device.waitFor(() -> token.equals(server.getToken(uuid)) && registrar() == null);
		} finally {
			server.stop();
		}
		AppServer down = new AppServer();
		down.start();
		try {
			down.setRefusingTokens(true);
			Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
			// refused (503): end its back-off as an interrupt does, not after 30-45 s of retries
			Device.waitFor(() -> registrar() != null && registrar().getState() == Thread.State.TIMED_WAITING);
			// The interrupt is sent only once the thread is in a timed wait. After it the thread
			// ends without storing a token, and starting MainActivity with the server accepting
			// again sends the token.
			registrar().interrupt();
			Device.waitFor(() -> registrar() == null);
			assertNull(down.getToken(uuid));
			down.setRefusingTokens(false);
			Device.startMain(null);
			Device.waitFor(() -> token.equals(down.getToken(uuid)));
		} finally {
			down.stop();
		}
	}

	/**
	 * Starts the messaging service with a message intent carrying sender, text and URL, and
	 * returns the notification posted under id 1.
	 */
	private static Notification push(Application app, String url) {
		Intent message = new Intent().putExtra("from", "sender").putExtra("text", "News").putExtra("url", url);
		Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
	}

	@Test
	public void messageNotifiesAndTapOpensGameUrl() throws Exception {
		Application app = Device.prepare();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		WebView webView = main.get().getWebView();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		String url = "https://game.example/r?_r=event";
		// Runs once for the game URL and once for another host. In both rounds, after the tap the
		// last URL the WebView loaded must be the game URL.
		for (String to : new String[] {url, "https://other.example/"}) {
			Notification n = push(app, to);
			assertTrue(nm.getNotificationChannel(n.getChannelId()).shouldVibrate());
			assertEquals("News", shadowOf(n).getContentText());
			n.contentIntent.send();
			Intent tap = shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
			main.newIntent(tap);
			assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		}
	}

	@Test
	public void vibrationFollowsSetting() throws Exception {
		Application app = Device.prepare();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertTrue(nm.getNotificationChannel(push(app, "https://game.example/").getChannelId()).shouldVibrate());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Clicking item 1 of the settings screen turns vibration off for the next notification.
		// The number of channels afterwards is still one.
		settings.getPreferenceScreen().onItemClick(null, null, 1, 0);
		assertFalse(nm.getNotificationChannel(push(app, "https://game.example/").getChannelId()).shouldVibrate());
		assertEquals(1, nm.getNotificationChannels().size());
	}
}
