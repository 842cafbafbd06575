/*
 * The real store keeps purchases per user account and signs them with the app's developer key.
 * Here, owned purchases sit in one static map that every instance shares for the process, and they
 * are signed with an RSA key made when the class loads. getPurchases ignores type and package, and
 * getSkuDetails gives only productId, type and title, with no price.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app store's in-app billing service, which is not rebuilt here. It answers unpaid:
 * a buy is refused with "billing unavailable" and nothing is owned. Only a test's own call to
 * setSelling(true) makes it sell: then a buy makes the item owned, signed with this store's key, and
 * the buy intent carries the answer that the store's screen would return.
 */
public class BillingService {

	public static final String ACTION_BUY = "standin.BillingService.BUY";

	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private static final KeyPair keys = newKeyPair();
	private static boolean selling;
	/** purchase token to [SKU, purchase JSON, signature] */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private final Context context;

	public BillingService(Context context) {
		this.context = context;
	}

	private static KeyPair newKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** For tests only: whether the store sells. */
	public static synchronized void setSelling(boolean selling) {
		BillingService.selling = selling;
	}

	/** The key that the store's signatures verify with. */
	public static PublicKey getPublicKey() {
		return keys.getPublic();
	}

	private static String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Bundle answer(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!selling) return answer(BILLING_UNAVAILABLE);
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(sku)) return answer(ITEM_ALREADY_OWNED);
		}
		String token = UUID.randomUUID().toString();
		String json;
		try {
			json = new JSONObject().put("orderId", "order." + token).put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String signature = sign(json);
		owned.put(token, new String[] { sku, json, signature });

		Intent screen = new Intent(ACTION_BUY).setPackage(packageName);
		screen.putExtras(answer(OK));
		screen.putExtra("INAPP_PURCHASE_DATA", json);
		screen.putExtra("INAPP_DATA_SIGNATURE", signature);
		Bundle bundle = answer(OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle bundle = answer(OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle bundle = answer(OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}
}
