/*
 * Tests MainActivity's start with and without the phone-state permission, the back key, the header
 * set by page scripts, the rotating banners, the menu and the settings screen. Each test prepares
 * the device, starts the activity, then drives it through views, keys and the page bridge objects
 * registered on the web view. The main looper is idled by hand, so timed work and work posted from
 * other threads run only when a test asks. Results are read from the shadows.
 */
package com.dorlabex.psychixx.en.droid;

import static android.content.DialogInterface.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorlabex.psychixx.en.droid.misc.AppUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * PAGE is the prefix of the game URLs that header and menu clicks load; each test appends the
	 * route.
	 */
	static final String P = android.Manifest.permission.READ_PHONE_STATE, PAGE = "https://game.example/r?_ab=1&_r=";
	Application app = Device.prepare();
	MainActivity a;

	/**
	 * Sets a static field by reflection; passing null as the target works only for static fields.
	 */
	static void set(Class<?> c, String name, Object v) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, v);
	}

	/**
	 * Moves the main looper's clock forward and runs every task that falls due, so 0 runs only
	 * what is already posted.
	 */
	static void idle(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	View v(int id) {
		return a.findViewById(id);
	}

	/**
	 * Resource id that the view's background drawable was created from.
	 */
	int bg(int id) {
		return shadowOf(v(id).getBackground()).getCreatedFromResId();
	}

	HeaderController header() {
		return (HeaderController) shadowOf(a.getWebView()).getJavascriptInterface("headerController");
	}

	String url() {
		return shadowOf(a.getWebView()).getLastLoadedUrl();
	}

	/**
	 * Reads the latest dialog's message, clicks the given button and idles, so the click's effect
	 * is in place before the caller checks it.
	 */
	String answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		d.getButton(button).performClick();
		idle(0);
		return message;
	}

	/**
	 * Denies the permission so the start asks for it; no web view exists until it is answered.
	 * Result 0 stands for granted and -1 for denied, and on grant the permission is set before the
	 * callback, so the activity's own check agrees.
	 */
	void askPermission(int result) {
		shadowOf(app).denyPermissions(P);
		a = Device.startMain(new Intent().putExtra("url", "https://game.example/r?_r=news"));
		assertNull(a.getWebView());
		assertEquals(P, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		if (result == 0) shadowOf(app).grantPermissions(P);
		a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[] {P}, new int[] {result});
	}

	@Test
	public void grantedStartLoadsTheGame() throws Exception {
		// The uuid is cleared before and after, so it is computed from this device's values here
		// and again in later tests.
		try {
			set(MainActivity.class, "uuid", null);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
			askPermission(0);
			assertEquals("https://game.example/r?_r=news", url());
			// Expected uuid: the upper-cased ANDROID_ID, the device id and underscores make 33
			// characters, followed by 40 hex digits of their SHA-1; the first 48 characters keep
			// 15 of those digits.
			String id = "5F2C9A0B7D4E1C38_356938035643809_", uuid = (id + AppUtils.sha1(id)).substring(0, 48);
			// The user agent is the prefix, the uuid and the version, followed by the WebView's
			// default agent.
			assertEquals("dN15lOH6 " + uuid + " 1.0 " + new WebView(app).getSettings().getUserAgentString(), a.getWebView().getSettings().getUserAgentString());
			assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.getWebView().getSettings().getMixedContentMode());
			assertEquals(VISIBLE, v(R.id.contentHeader).getVisibility());
			// The menu view is added as the second child of the contents.
			assertTrue(((ViewGroup) v(R.id.contents)).getChildAt(1) instanceof MenuView);
		} finally {
			set(MainActivity.class, "uuid", null);
		}
	}

	@Test
	public void deniedStartFinishesAfterOk() {
		askPermission(-1);
		// Denial alone does not finish the activity; it ends only once the dialog's OK is pressed.
		assertFalse(a.isFinishing());
		assertEquals(app.getString(R.string.grant_needed), answer(BUTTON_POSITIVE));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		a = Device.startMain(new Intent().putExtra("url", "http://other.example/"));
		// A start URL on another host is replaced by the game's root page.
		assertEquals("https://game.example/", url());
		// Negative first, so the activity is still open for the second back press, which finishes
		// it.
		for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(app.getString(R.string.finish_app), answer(button));
			assertEquals(button == BUTTON_POSITIVE, a.isFinishing());
		}
	}

	@Test
	public void pagesSetTheHeader() {
		a = Device.startMain(null);
		HeaderController h = header();
		h.hideHeader();
		assertEquals(GONE, v(R.id.contentHeader).getVisibility());
		h.setHeaderMypage();
		assertEquals(VISIBLE, v(R.id.contentHeader).getVisibility());
		// The my-page header shows the banner image and the mail button, which opens the notices
		// page.
		assertEquals(R.drawable.bnr_sns, bg(R.id.contentHeaderImage));
		assertEquals(R.drawable.hdr_btn_mail_selector, bg(R.id.btnHeaderLeft));
		v(R.id.btnHeaderLeft).performClick();
		assertEquals(PAGE + "oshirase_top", url());
		h.setHeaderNormal("hdr_help");
		assertEquals(R.drawable.hdr_help, bg(R.id.contentHeaderImage));
		assertEquals(R.drawable.hdr_btn_modoru_selector, bg(R.id.btnHeaderLeft));
		// The back button of the normal header moves the web view back when it can go back.
		shadowOf(a.getWebView()).setCanGoBack(true);
		v(R.id.btnHeaderLeft).performClick();
		assertEquals(1, shadowOf(a.getWebView()).getGoBackInvocations());
		h.setHeaderNormal("hdr_unknown");
		// An image name with no drawable falls back to hdr_none.
		assertEquals(R.drawable.hdr_none, bg(R.id.contentHeaderImage));
		h.hideHeader();
		h.setHeaderBanner();
		assertEquals(VISIBLE, v(R.id.contentHeader).getVisibility());
		assertEquals(R.drawable.bnr_sns, bg(R.id.contentHeaderImage));
		// The banner header keeps the back button from the normal header.
		assertEquals(R.drawable.hdr_btn_modoru_selector, bg(R.id.btnHeaderLeft));
	}

	@Test
	public void bannersRotateWhileResumedAndOpenTheirPages() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		HeaderController h = header();
		// page scripts call in on the bridge's thread
		Thread bridge = new Thread(h::setHeaderBanner);
		bridge.start();
		bridge.join();
		// setHeaderBanner runs off the main thread here, so its view changes apply only once the
		// looper runs.
		idle(0);
		int[] banners = {R.drawable.bnr_sns, R.drawable.bnr_fbofficial, R.drawable.bnr_route, R.drawable.bnr_tapjoy};
		String[] pages = {"hitokoto_twitter", "open_fbofficial", "route_top.php", "tapjoy_enter"};
		// Banners change every 3 seconds in this order; each click opens the page of the banner
		// shown, and after four steps the first returns.
		for (int i = 0; i < 4; i++) {
			assertEquals(banners[i], bg(R.id.contentHeaderImage));
			v(R.id.contentHeaderImage).performClick();
			assertEquals(PAGE + pages[i], url());
			idle(3);
		}
		assertEquals(banners[0], bg(R.id.contentHeaderImage));
		c.pause();
		// While paused, the rotation stops; after resume it moves on again from banner 0 to banner
		// 1.
		idle(3);
		assertEquals(banners[0], bg(R.id.contentHeaderImage));
		c.resume();
		idle(3);
		assertEquals(banners[1], bg(R.id.contentHeaderImage));
		h.setHeaderNormal("hdr_help");
		// The image stays hdr_help while the index keeps rotating: 1 plus two 3-second steps in 6
		// seconds gives 3, so the click opens pages[3].
		idle(6);
		assertEquals(R.drawable.hdr_help, bg(R.id.contentHeaderImage));
		v(R.id.contentHeaderImage).performClick();
		assertEquals(PAGE + pages[3], url());
	}

	@Test
	public void menuButtonTogglesTheMenuAndItsEntriesOpenPages() {
		a = Device.startMain(null);
		// Third child of the header is the menu button; the menu's first child holds its entries.
		View button = ((ViewGroup) v(R.id.contentHeader)).getChildAt(2);
		View menu = ((ViewGroup) v(R.id.contents)).getChildAt(1);
		ViewGroup entries = (ViewGroup) ((ViewGroup) menu).getChildAt(0);
		String[] pages = {"my_page", "shop_item_top", "item_top", "shop_avatar_top", "oshirase_top"};
		// Every page entry closes the menu, so it is hidden again at the top of each pass. The
		// sixth pass stops with the menu open.
		for (int i = 0; i < 6; i++) {
			assertEquals(GONE, menu.getVisibility());
			button.performClick();
			assertEquals(VISIBLE, menu.getVisibility());
			if (i == 5) break;
			entries.getChildAt(i).performClick();
			assertEquals(PAGE + pages[i], url());
		}
		// The sixth entry reloads the page and leaves the menu open, so the next button press
		// closes it.
		entries.getChildAt(5).performClick();
		assertEquals(1, shadowOf(a.getWebView()).getReloadInvocations());
		button.performClick();
		assertEquals(GONE, menu.getVisibility());
	}

	@Test
	public void menuKeyOpensSettingsThatNotificationsRead() {
		a = Device.startMain(null);
		assertNull(shadowOf(a).getNextStartedActivity());
		// A full press, down then up, of the menu key opens the settings screen.
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, i).setup().get();
		idle(0);
		// Defaults: vibration on and no ringtone chosen.
		assertTrue(SettingActivity.isVibrateEnabled(app));
		assertNull(SettingActivity.getRingtone(app));
		ListView list = s.getListView();
		// The second entry turns vibration off; the first opens the ringtone picker, whose picked
		// URI is then stored and read back.
		list.performItemClick(null, 1, 1);
		assertFalse(SettingActivity.isVibrateEnabled(app));
		list.performItemClick(null, 0, 0);
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone, SettingActivity.getRingtone(app));
	}
}
