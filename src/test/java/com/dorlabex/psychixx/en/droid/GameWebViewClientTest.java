package com.dorlabex.psychixx.en.droid;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlabex.psychixx.en.droid.minigame.ringo.AdvertiseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the activity and its WebView on the JVM, with shadows that record loaded URLs
 * and started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWebViewClientTest {

	private MainActivity main;
	private WebView web;
	private WebViewClient client;

	@Before
	public void start() {
		// The device is prepared first, so the start does not stop at the phone-state permission
		// request and the web view exists.
		Device.prepare();
		main = Device.startMain(null);
		web = main.getWebView();
		// The client is the one MainActivity set on its web view, taken from the shadow.
		client = shadowOf(web).getWebViewClient();
	}

	/**
	 * Checks that every listed view has the given visibility.
	 */
	private void shown(int visibility, int... ids) {
		for (int id : ids) assertEquals(visibility, main.findViewById(id).getVisibility());
	}

	@Test
	public void pageLoadShowsLoadingThenBridgeHidesAdAndAnswersApps() {
		// The first load shows both the progress bar and the screen cover.
		client.onPageStarted(web, "https://game.example/", null);
		shown(VISIBLE, R.id.progressBar, R.id.screen);
		client.onPageFinished(web, "https://game.example/r?_r=my_page");
		shown(INVISIBLE, R.id.progressBar, R.id.screen);
		shown(GONE, R.id.header);
		// On a finished page the bridge asks the page for its app list through a javascript: URL.
		assertEquals("javascript:jsif.procApp(getAppListAndroid())", shadowOf(web).getLastLoadedUrl());

		client.onPageStarted(web, "https://game.example/r?_r=item_top", null);
		// On later loads only the progress bar shows, because the first load cleared the flag that
		// covers the screen.
		shown(VISIBLE, R.id.progressBar);
		shown(INVISIBLE, R.id.screen);
		client.onPageFinished(web, "https://game.example/r?_r=item_top");
		shown(VISIBLE, R.id.header);

		JavaScriptInterface jsif = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsif");
		// setValue("true") hides the header and "false" leaves it shown.
		jsif.setValue("false");
		shown(VISIBLE, R.id.header);
		jsif.setValue("true");
		shown(GONE, R.id.header);
		jsif.procApp("com.google.android.gms,com.example.none");
		// Each listed package gives 1 if installed and 0 if not, in order; the prepared device has
		// only the first.
		assertEquals("javascript:procApp('1,0')", shadowOf(web).getLastLoadedUrl());
	}

	private String started() {
		// Class name of the next activity the main activity started.
		return shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName();
	}

	@Test
	public void routesStartNativeScreensOthersLoad() {
		assertTrue(client.shouldOverrideUrlLoading(web, "https://game.example/r?_r=minigame_android"));
		assertEquals(AdvertiseActivity.class.getName(), started());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://game.example/r?_r=tutorial_movie_android"));
		assertEquals(MovieActivity.class.getName(), started());
		assertFalse(client.shouldOverrideUrlLoading(web, "https://game.example/r?_r=my_page"));
		// A game route on another host is not taken over, and the assertion after it confirms
		// nothing further was started.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://other.example/r?_r=minigame_android"));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}
}
