/*
 * Exercises in-app buying from the page's purchase route through BillingHelper, BillingService and
 * AppServer. A buy fails while the service is not selling. A paid item is posted to the server and
 * then consumed. An item bought after the activity is destroyed is posted by the next start. One
 * whose post fails stays owned. `setUp` and `tearDown` share `store` and `server`, and `tearDown`
 * consumes whatever is still owned so the next test begins with an empty inventory.
 */
package com.dorlabex.psychixx.en.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.dorlabex.psychixx.en.droid.billing.BillingHelper;
import com.dorlabex.psychixx.en.droid.billing.BillingResult;
import com.dorlabex.psychixx.en.droid.billing.Inventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import standin.AppServer;
import standin.BillingService;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private AppServer server;
	private BillingHelper store;

	@Before
	public void setUp() throws Exception {
		// `store` is built on the application returned by `Device.prepare`, so its inventory
		// queries see the purchases the activities make.
		store = new BillingHelper(Device.prepare());
		server = new AppServer();
		server.start();
	}

	@After
	public void tearDown() {
		BillingService.setSelling(false);
		// Every in-app SKU still owned after the test is consumed here, so no purchase carries
		// into the next test.
		Inventory left = store.queryInventory();
		for (String sku : left.getPurchaseSkus(BillingHelper.ITEM_TYPE_INAPP)) store.consume(left.getPurchase(sku));
		server.stop();
	}

	private List<String> owned() {
		return store.queryInventory().getPurchaseSkus(BillingHelper.ITEM_TYPE_INAPP);
	}

	/** The page's buy route; returns the store's screen, if one was started. */
	private static Intent buy(MainActivity activity, String sku) {
		WebView webView = activity.getWebView();
		// `shouldOverrideUrlLoading` must return true for the purchase route. The helper then
		// returns the store screen that was started, or null when none was.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"https://game.example/r?_r=purchase_android&sku=" + sku));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void purchase() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = first.get();
		// the start's own post of owned items runs before the store sells
		FutureTask<Void> setupPosted = new FutureTask<>(() -> null);
		// A no-op task queued on the serial executor can only finish after the tasks queued before
		// it, so waiting on it guarantees setup's earlier task has run.
		AsyncTask.SERIAL_EXECUTOR.execute(setupPosted);
		setupPosted.get();

		// With selling off, no store screen starts, a dialog gives the "Billing Unavailable"
		// reason, and nothing reaches the server.
		assertNull(buy(a, "gem1"));
		assertEquals("Unable to buy item (response: Billing Unavailable)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(server.getPurchases().isEmpty());

		BillingService.setSelling(true);
		Intent screen = buy(a, "gem1");
		// The store screen is launched through an intent sender with request code 4323. Feeding
		// that screen's extras back as an OK result with the same code completes the purchase.
		assertEquals(4323, shadowOf(a).getLastIntentSenderRequest().requestCode);
		a.onActivityResult(4323, Activity.RESULT_OK, new Intent().putExtras(screen));
		// Waits for one page reload. After it, the server must hold exactly the store screen's
		// purchase data, and the item must no longer be owned.
		Device.waitFor(() -> shadowOf(a.getWebView()).getReloadInvocations() == 1);
		assertEquals(Arrays.asList(screen.getStringExtra("INAPP_PURCHASE_DATA")), server.getPurchases());
		assertTrue(owned().isEmpty());

		screen = buy(a, "gem2");
		// gem2's result arrives after the first activity is destroyed: `handleActivityResult`
		// returns false and gem2 stays owned. It is posted only when activity b starts, which
		// brings one reload, two purchases on the server and an empty inventory.
		first.destroy();
		GameWebViewClient client = (GameWebViewClient) shadowOf(a.getWebView()).getWebViewClient();
		assertFalse(client.handleActivityResult(4323, Activity.RESULT_OK, new Intent().putExtras(screen)));
		assertEquals(Arrays.asList("gem2"), owned());
		MainActivity b = Device.startMain(null);
		Device.waitFor(() -> shadowOf(b.getWebView()).getReloadInvocations() == 1);
		assertEquals(2, server.getPurchases().size());
		assertTrue(owned().isEmpty());

		// the app server down: the purchase stays owned
		System.setProperty("app.server", "http://127.0.0.1:1/");
		b.onActivityResult(4323, Activity.RESULT_OK, new Intent().putExtras(buy(b, "gem3")));
		// Waits for the "Network error" dialog that the failed post shows, then checks that gem3
		// has not been consumed.
		Device.waitFor(() -> "Network error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(Arrays.asList("gem3"), owned());
	}

	@Test
	public void responseMessages() {
		// Known codes map to text, and an unknown code comes out as "code:Unknown", e.g. 42 gives
		// "42:Unknown". A blank message yields only the description ("Error" for 6). Otherwise the
		// description is appended, so -1005 with "Failed" gives "Failed (response: User
		// cancelled)".
		assertEquals("Item Already Owned", BillingHelper.getResponseDescription(7));
		assertEquals("42:Unknown", BillingHelper.getResponseDescription(42));
		assertEquals("Error", new BillingResult(6, " ").getMessage());
		assertEquals("Failed (response: User cancelled)", new BillingResult(-1005, "Failed").getMessage());
	}
}
