/*
 * Hosts the game in a WebView and wires native header, menu and back-key handling around it. Setup
 * waits until READ_PHONE_STATE is granted, because the User-Agent needs the device UUID, which
 * reads the IMEI. Until initViews runs, headerController stays null, and isControllerReady makes
 * the lifecycle and click handlers return early. Pages load by appending a route to GAME_BASE_URL,
 * and an incoming "url" extra is used only if it starts with that base. Advertising and movie
 * screens are started for a result, which goes to the web client first and is otherwise routed by
 * request code.
 */
package com.dorlabex.psychixx.en.droid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dorlabex.psychixx.en.droid.fcm.DeviceRegistrar;
import com.dorlabex.psychixx.en.droid.minigame.ringo.AdvertiseActivity;
import com.dorlabex.psychixx.en.droid.misc.MyApplication;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;
import com.dorlabex.psychixx.en.droid.minigame.MinigameManager;
import com.dorlabex.psychixx.en.droid.trackings.TrackingDispatcher;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;

/**
 * メインActivity
 * 
 * ・WebViewを含む
 * 
 */
public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = MainActivity.class.getSimpleName();

	private static final int PERMISSION_REQUEST_CODE = 8765;
	/**
	 * These two codes must stay distinct so the switch in onActivityResult can tell the
	 * advertising and movie screens apart.
	 */
	private static final int POST_ADVERTISING_REQUEST_CODE = 4321;
	private static final int MOVIE_REQUEST_CODE = 4322;

	/**
	 * Base for every page this activity loads and the prefix an incoming url must match; the
	 * trailing slash is part of the match.
	 */
	private static final String GAME_BASE_URL = "https://game.example/";

	private WebView webView;
	private HeaderController headerController;

	private MenuView menuView;

	private final String identityString = toString();

	private GameWebViewClient webViewClient;

	/**
	 * Filled once per process by getUuid; being static, it survives activity recreation.
	 */
	private static String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Check READ_PHONE_STATE permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// Setup waits for the answer: onRequestPermissionsResult then runs initViews, or shows
			// a dialog that closes the activity.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
		} else {
			initViews(savedInstanceState);
		}
		
	}

	private void initViews(Bundle savedInstanceState) {
		
		// FCM登録
		DeviceRegistrar.resend();

		b.a.b.c.a_2.a(this);

		// Created before setUpWebView because it is registered there as the JavaScript interface,
		// and its non-null value is what isControllerReady tests.
		headerController = new HeaderController(this);
		setUpWebView();
		// Opens the launch intent's url extra when it is a game URL, else the base page.
		webView.loadUrl(getUrlExtra(getIntent(), GAME_BASE_URL));

		TrackingDispatcher.getInstance().onApplicationStart(this);
		TrackingDispatcher.getInstance().onCreate(savedInstanceState, this);

		menuView = new MenuView(this);
		((FrameLayout) findViewById(R.id.contents)).addView(menuView);
	}

	/**
	 * GooglePlay Service をチェック. GooglePlay Serviceが利用可能でない場合 エラーダイアログを表示.
	 */
	private void checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			// OK: GooglePlayServicesは有効
			return;
		} else if (!apiAvailability.isUserResolvableError(resultCode)) {
			// NG: リカバリ不可能レベルのエラー GooglePlayServicesは利用できません
			return;
		}

		// この下は maybe OK で、 GooglePlayServices は有効です。
		// Google Play services をアップデートすればこのアプリを実行できます。
		final Dialog dialog = apiAvailability.getErrorDialog(this, resultCode, 4324);
		dialog.show();
	}

	/**
	 * Joins the upper-cased Android ID and the IMEI with underscores, appends a SHA-1 of that
	 * prefix and caps the result at 48 characters. It throws when both IDs are empty or when the
	 * prefix alone exceeds 48. If only one ID is empty its slot stays blank, as in "_" + IMEI +
	 * "_". For example, a 16-character ID and a 15-digit IMEI make a 33-character prefix, so only
	 * the first 15 characters of the hash are kept.
	 */
	private static String createUuid() {
		final String androidId = getAndroidId();
		final String imei = getImei();

		if (AppUtils.isEmpty(androidId) && AppUtils.isEmpty(imei)) {
			throw new RuntimeException("Can't create UUID(1): ANDROID ID = " + androidId + ", IMEI = " + imei);
		}

		String ans = androidId + "_" + imei + "_";
		if (ans.length() > 48) {
			throw new RuntimeException("Can't create UUID(2): ANDROID ID = " + androidId + ", IMEI = " + imei);
		}

		ans += AppUtils.sha1(ans);
		if (ans.length() <= 48) return ans;

		return ans.substring(0, 48);
	}

	/**
	 * @return 大文字のANDROID ID, 取得できなかった場合は空文字列を返す
	 */
	private static String getAndroidId() {
		final String androidId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) return "";
		// Upper-cased with Locale.US so the result does not change with the device language.
		return androidId.toUpperCase(Locale.US);
	}

	/**
	 * Falls back to an empty string when the package lookup fails or has no version name, so the
	 * User-Agent can still be built.
	 */
	private String getVersionName() {
		String ans = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (pi.versionName == null) return ans;
			ans = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return ans;
		}
		return ans;
	}

	/**
	 * IMEIを取得.
	 */
	private static String getImei() {
		// Needs READ_PHONE_STATE, which is why onCreate holds back setup until that permission is
		// granted.
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		final String imei = tm.getDeviceId();
		if (imei == null) return "";
		return imei;
	}

	/**
	 * Computed on the first call and cached; a RuntimeException from createUuid reaches the caller
	 * and nothing is cached then.
	 */
	public static String getUuid() {
		if (MainActivity.uuid != null) {
			return MainActivity.uuid;
		}


		uuid = createUuid();


		return MainActivity.uuid;
	}

	/**
	 * headerController is set only in initViews, so false means setup has not run yet, for example
	 * while the permission request is pending.
	 */
	private boolean isControllerReady() {
		if (headerController == null) return false;
		return true;
	}

	@TargetApi(21)
	private void enableMixedContent() {
		// On API 21 and later the WebView never loads HTTP content inside an HTTPS page; older
		// versions keep their default.
		if (Build.VERSION.SDK_INT < 21) return;

		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		webView = (WebView) findViewById(R.id.webView);
		enableMixedContent();
		webViewClient = new GameWebViewClient(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(webViewClient);
		webView.setVerticalScrollbarOverlay(true);
		// Page scripts reach the controller under the name headerController.
		webView.addJavascriptInterface(headerController, "headerController");

		// カスタムUA
		WebSettings webSettings = webView.getSettings();
		String defaultUserAgent = webSettings.getUserAgentString();
		String platformId = "dN15lOH6";
		String appVersion = getVersionName();
		// Prefixes the WebView's own User-Agent with the platform ID, the device UUID and the app
		// version, separated by spaces; getUuid can throw here if neither device ID is available.
		String customUserAgent = platformId + " " + getUuid() + " " + appVersion + " " + defaultUserAgent;
		webSettings.setUserAgentString(customUserAgent);
	}


	/**
	 * Showing alert dialog.
	 */
	private void showPermissionDeniedDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(AppUtils.getString(R.string.grant_needed));
		builder.setPositiveButton(AppUtils.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The only button closes the activity, because setup never runs without the
				// permission.
				MainActivity.this.finish();
			}
		});
		builder.create();
		builder.show();

	}

	public WebView getWebView() {
		return webView;
	}

	public void hideLoading() {
		findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		findViewById(R.id.screen).setVisibility(View.INVISIBLE);
	}

	public void showFinishDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(AppUtils.getString(R.string.finish_app));
		builder.setPositiveButton(AppUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				MainActivity.this.finish();
			}
		});
		builder.setNegativeButton(AppUtils.getString(R.string.no), null);
		builder.create();
		builder.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  // 戻るボタンが押された場合
			if (event.getAction() == KeyEvent.ACTION_DOWN) {  // キーを押した時のみ処理をする
				showFinishDialog();
				return true;
			}
		}

		// Other keys, and the back key's release, take the default path.
		return super.dispatchKeyEvent(event);
	}

	public void startAdvertiseActivity() {
		Intent intent = new Intent(this, AdvertiseActivity.class);

		startActivityForResult(intent, POST_ADVERTISING_REQUEST_CODE);
	}

	public void startMovieActivity() {
		Intent intent = new Intent(this, MovieActivity.class);

		startActivityForResult(intent, MOVIE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		// GameWebViewClient sees the result first; when it reports the result as handled, the
		// request codes below are not checked.
		if (webViewClient.handleActivityResult(requestCode, resultCode, i)) return;

		switch (requestCode) {
			case POST_ADVERTISING_REQUEST_CODE:
				handleMinigameResult(requestCode, resultCode, i);
				break;
			case MOVIE_REQUEST_CODE:
				// Runs for any result code, so both a finished and a skipped movie continue the
				// tutorial.
				onTutorialFinished(requestCode, resultCode, i);
				break;
		}
	}

	public void onClickAvatar(View v) {
		if (!isControllerReady()) return;

		loadPage("shop_avatar_top");
	}

	public void onClickHeaderImage(View v) {
		if (!isControllerReady()) return;
		headerController.onClickHeaderImage(v);
	}

	public void onClickLeft(View v) {
		if (!isControllerReady()) return;
		// The left header button keeps its HeaderButton in the view tag, and that object decides
		// the action.
		HeaderController.HeaderButton headerButton = (HeaderController.HeaderButton) v.getTag();
		headerButton.onClick(v, this);
	}

	public void onClickMail(View v) {
		if (!isControllerReady()) return;

		loadPage("oshirase_top");
	}

	public void onClickMenu(View v) {
		if (!isControllerReady()) return;

		menuView.toggle();
	}

	public void onClickMochimono(View v) {
		if (!isControllerReady()) return;

		loadPage("item_top");
	}

	public void onClickModoru(View v) {
		if (!isControllerReady()) return;
		// With no history there is nothing to go back to, and the menu is left as it is.
		if (!webView.canGoBack()) return;
		menuView.hide();
		webView.goBack();
	}

	public void onClickMypage(View v) {
		if (!isControllerReady()) return;

		loadPage("my_page");
	}

	public void onClickReload(View v) {
		if (!isControllerReady()) return;

		webView.reload();
	}

	public void onClickShop(View v) {
		if (!isControllerReady()) return;

		loadPage("shop_item_top");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (!isControllerReady()) return;

		// Skipped when setup never ran, since webViewClient is created in the same setup as the
		// controller.
		webViewClient.resetBilling();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (!isControllerReady()) return;

		// Unlike at launch, a missing or non-game url gives null here, and the current page stays.
		String url = getUrlExtra(intent, null);
		if (url == null) return;

		webView.stopLoading();
		webView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (!isControllerReady()) return;

		headerController.onPause();
	}

	/**
	 * Opening the options menu starts the settings screen each time; no menu items are added here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 設定画面を表示
		startActivity(new Intent(this, SettingActivity.class));
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// A cancelled request gives an empty grantResults, which also leads to the denial
			// dialog.
			if (grantResults.length == 1  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// No saved state is passed, since this callback has none.
				initViews(null);
			} else {
				showPermissionDeniedDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isControllerReady()) return;

		// Checked again on every resume; the error dialog appears only for user-resolvable
		// problems.
		checkPlayServices();

		TrackingDispatcher.getInstance().onResume(this);

		headerController.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!isControllerReady()) return;

		TrackingDispatcher.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (!isControllerReady()) return;

		TrackingDispatcher.getInstance().onStop(this);
	}

	private void onTutorialFinished(int requestCode, int resultCode, Intent i) {
		// Loads the tutorial-finish route with MOVIE=OFF; resultCode and data are not read.
		webView.loadUrl(GAME_BASE_URL + "r?_r=tutorial_finish&MOVIE=OFF");
		return;
	}

	private String getUrlExtra(Intent intent, String defaultTo) {
		// Only a url extra that starts with GAME_BASE_URL, in any letter case, is accepted;
		// anything else gives defaultTo.
		final String ans = intent.getStringExtra("url");
		if (ans != null && isGameUrl(ans)) return ans;
		return defaultTo;
	}

	static boolean isGameUrl(String url) {
		return url.regionMatches(true, 0, GAME_BASE_URL, 0, GAME_BASE_URL.length());
	}

	public void loadPage(String path) {
		if (!isControllerReady()) return;

		menuView.hide();
		// For example, loadPage("my_page") requests GAME_BASE_URL + "r?_ab=1&_r=my_page"; the menu
		// is closed first so it does not cover the new page.
		webView.loadUrl(GAME_BASE_URL + "r?_ab=1&_r=" + path);
		return;
	}

	public void clearWebView() {
		// Returns quietly when called before setUpWebView has found the view.
		if (webView == null) return;

		webView.stopLoading();
		webView.clearView();
		webView.loadUrl("about:blank");
	}

	private void handleMinigameResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or data-less results give no reward; otherwise a missing score counts as 0.
		if (resultCode != RESULT_OK) return;

		if (data == null) return;

		int reward = data.getIntExtra("score", 0);

		MinigameManager.getInstance().finish(this, reward);
	}

	public void showLoading(boolean isFirstLoading) {
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

		// Only the first load also shows the full-screen cover; hideLoading hides both views.
		if (!isFirstLoading) return;

		findViewById(R.id.screen).setVisibility(View.VISIBLE);
	}
}
