/*
 * Bridges the web view and native code for ad visibility and installed-app checks. After each page
 * load, onPageFinished shows or hides the ad header from the URL, then runs page scripts whose
 * results call back into setValue and procApp through the jsif object. Those callbacks arrive off
 * the UI thread, so view and web-view work is posted with runOnUiThread.
 */
package com.dorlabex.psychixx.en.droid;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorlabex.psychixx.en.droid.misc.AppUtils;

@SuppressWarnings("unused")
class JavaScriptInterface {

	private final MainActivity activity;
	private final String tag = toString();

	/** インスタンス作成. */
	public JavaScriptInterface(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The URL check runs first; the page's own mustHideAd() result can then only hide the header
	 * further, since setValue ignores anything but "true".
	 */
	private void controlAd(String url) {
		setVisibilityForAdBanner(mustHideAd(url) ? View.GONE : View.VISIBLE);
		WebView webView = activity.getWebView();
		String js = "javascript:jsif.setValue(mustHideAd())";
		webView.loadUrl(js);
	}

	private void controlApp() {
		WebView webView = activity.getWebView();
		String js = "javascript:jsif.procApp(getAppListAndroid())";
		webView.loadUrl(js);
	}

	private void loadUrlOnUIThread(final String url) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				activity.getWebView().loadUrl(url);
			}
		});
	}

	/**
	 * An empty URL keeps ads visible; otherwise it matches one exact URL or any listed route
	 * marker anywhere in the string.
	 */
	private boolean mustHideAd(String url) {
		if (AppUtils.isEmpty(url)) {
			return false;
		}

		if ("https://game.example/".equals(url)) {
			return true;
		}

		if (url.indexOf("_r=scenario_top") >= 0) {
			return true;
		}

		if (url.indexOf("_r=love_anim") >= 0) {
			return true;
		}
		if (url.indexOf("_r=gacha_anim") >= 0) {
			return true;
		}

		if (url.indexOf("_r=renzoku_top") >= 0) {
			return true;
		}

		if (url.indexOf("_r=prologue") >= 0) {
			return true;
		}

		if (url.indexOf("_r=demo") >= 0) {
			return true;
		}

		if (url.indexOf("_r=kisekae_movie") >= 0) {
			return true;
		}
		if (url.indexOf("_r=my_page") >= 0) {
			return true;
		}

		return false;
	}

	private void setVisibilityForAdBanner(int visibility) {
		activity.findViewById(R.id.header).setVisibility(visibility);
	}

	public void onPageFinished(String url) {
		controlAd(url);
		controlApp();
	}

	@JavascriptInterface
	@SuppressWarnings("javadoc")
	public void procApp(String data) {
		// Expects a comma-separated list of package names.
		if (AppUtils.isEmpty(data)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		// Builds one flag per package in input order, e.g. "a,b" with only b installed becomes
		// "0,1"; deleteCharAt then drops the trailing comma.
		for (String packageName : data.split(",")) {
			sb.append(AppUtils.isAppInstalled(packageName) ? "1" : "0").append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		// The result goes back to the page's procApp function on the UI thread, where WebView
		// calls must run.
		loadUrlOnUIThread("javascript:procApp('" + sb + "')");
	}

	@JavascriptInterface
	@SuppressWarnings("javadoc")
	public void setValue(String data) {
		if (!"true".equals(data)) {
			return;
		}

		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				setVisibilityForAdBanner(View.GONE);
			}
		});
	}

	@JavascriptInterface
	public void log(String data) {
	}

}
