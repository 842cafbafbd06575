package com.dorlabex.psychixx.en.droid;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlabex.psychixx.en.droid.billing.BillingHelper;
import com.dorlabex.psychixx.en.droid.billing.BillingResult;
import com.dorlabex.psychixx.en.droid.billing.Inventory;
import com.dorlabex.psychixx.en.droid.billing.Purchase;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;
import com.dorlabex.psychixx.en.droid.net.BasicNameValuePair;
import com.dorlabex.psychixx.en.droid.net.HttpUtil;
import com.dorlabex.psychixx.en.droid.net.NameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the loading indicator while a page loads, hands each finished page to the page bridge, and
 * answers the game's routes that open native screens or buy an item.
 */
public class GameWebViewClient extends WebViewClient implements BillingHelper.OnPurchaseFinishedListener {

	private static final int PURCHASE_REQUEST_CODE = 4323;

	private final MainActivity activity;
	private final JavaScriptInterface javaScriptInterface;
	private final BillingHelper billingHelper;
	private boolean firstLoading = true;

	public GameWebViewClient(MainActivity activity) {
		this.activity = activity;
		this.javaScriptInterface = new JavaScriptInterface(activity);
		// Registered as "jsif", the name the javascript: URLs call back; it reaches pages loaded after this.
		activity.getWebView().addJavascriptInterface(javaScriptInterface, "jsif");
		this.billingHelper = new BillingHelper(activity);

		// items bought earlier and not yet handed to the server
		new PostPurchasesTask().execute();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showLoading(firstLoading);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		firstLoading = false;
		activity.hideLoading();
		javaScriptInterface.onPageFinished(url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!MainActivity.isGameUrl(url)) return false;

		Uri uri = Uri.parse(url);
		String route = uri.getQueryParameter("_r");
		if ("minigame_android".equals(route)) {
			activity.startAdvertiseActivity();
			return true;
		}
		if ("tutorial_movie_android".equals(route)) {
			activity.startMovieActivity();
			return true;
		}
		if ("purchase_android".equals(route)) {
			billingHelper.launchPurchaseFlow(activity, uri.getQueryParameter("sku"), PURCHASE_REQUEST_CODE, this);
			return true;
		}
		return false;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		if (result.isFailure()) {
			showMessage(result.getMessage());
			return;
		}
		new PostPurchasesTask().execute(purchase);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void resetBilling() {
		billingHelper.dispose();
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(AppUtils.getString(R.string.ok), null)
				.show();
	}

	/**
	 * Posts a bought item to the app server and consumes it once the server accepts it.
	 */
	private boolean postAndConsume(Purchase purchase) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data", purchase.getOriginalJson()));
		params.add(new BasicNameValuePair("signature", purchase.getSignature()));
		params.add(new BasicNameValuePair("uuid", MainActivity.getUuid()));
		try {
			JSONObject answer = HttpUtil.postJson(AppUtils.getAppServerUrl() + "r?_r=purchase_post_android", params);
			if (answer == null || !"ok".equals(answer.optString("status"))) return false;
		} catch (Exception e) {
			return false;
		}
		return billingHelper.consume(purchase).isSuccess();
	}

	/**
	 * Posts and consumes the given purchases, or with none given the ones the store still holds.
	 * Reloads the page when something was handed on; a failure shows the network error.
	 */
	private class PostPurchasesTask extends AsyncTask<Purchase, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Purchase... purchases) {
			List<Purchase> list = new ArrayList<Purchase>(Arrays.asList(purchases));
			if (list.isEmpty()) {
				Inventory inventory = billingHelper.queryInventory();
				if (inventory == null) return null;
				for (String sku : inventory.getPurchaseSkus(BillingHelper.ITEM_TYPE_INAPP)) {
					list.add(inventory.getPurchase(sku));
				}
				if (list.isEmpty()) return null;
			}
			for (Purchase purchase : list) {
				if (!postAndConsume(purchase)) return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean handedOn) {
			if (handedOn == null) return;
			if (handedOn) {
				activity.getWebView().reload();
			} else {
				showMessage(AppUtils.getString(R.string.network_error));
			}
		}
	}
}
