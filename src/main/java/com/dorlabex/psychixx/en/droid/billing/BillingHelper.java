/*
 * Wraps the store's billing service for in-app items: starting a purchase, reading the items still
 * owned with their details, and consuming them. launchPurchaseFlow stores the request code and
 * listener, then starts the store's buy screen. When the activity's result comes back,
 * handleActivityResult matches it against those two fields and reports to the listener exactly
 * once. queryInventory and consume call the service directly. After dispose the service is null,
 * so a later launch reports HELPER_DISPOSED, consume returns it, and queryInventory returns null.
 */
package com.dorlabex.psychixx.en.droid.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import standin.BillingService;

/**
 * In-app billing through the store's billing service: the purchase flow, the items still owned and
 * their consumption. queryInventory and consume block, so they run off the UI thread.
 */
public class BillingHelper {

    /**
     * Called once per purchase flow; the Purchase is non-null only when the result is a success.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * The only item type this helper asks for; it is passed to every service call and every
     * Purchase it builds.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    // the store's response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // the helper's own
    public static final int HELPER_BAD_RESPONSE = -1002;
    /**
     * Negative, so they never collide with the store's codes, which run from 0 to 8;
     * getResponseDescription names both sets.
     */
    public static final int HELPER_SEND_INTENT_FAILED = -1004;
    public static final int HELPER_USER_CANCELLED = -1005;
    public static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int HELPER_DISPOSED = -1009;

    // keys of the store's bundles and intents
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Billing API version sent with every request to the service.
     */
    private static final int API_VERSION = 3;

    private final String packageName;
    /**
     * Set to null by dispose; every method checks it before calling the service.
     */
    private BillingService service;
    /**
     * Written by launchPurchaseFlow and compared by handleActivityResult to pick out its own
     * activity result.
     */
    private int requestCode;
    /**
     * Non-null only while a flow is waiting for its result; handleActivityResult and dispose clear
     * it.
     */
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context) {
        packageName = context.getPackageName();
        service = new BillingService(context);
    }

    /**
     * Covers both the store's codes and the helper's own; any other value falls to the default, so
     * 42 gives "42:Unknown".
     */
    public static String getResponseDescription(int code) {
        switch (code) {
        case BILLING_RESPONSE_RESULT_OK: return "OK";
        case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
        case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Service Unavailable";
        case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
        case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item Unavailable";
        case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
        case BILLING_RESPONSE_RESULT_ERROR: return "Error";
        case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item Already Owned";
        case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item Not Owned";
        case HELPER_BAD_RESPONSE: return "Bad response received";
        case HELPER_SEND_INTENT_FAILED: return "Send intent failed";
        case HELPER_USER_CANCELLED: return "User cancelled";
        case HELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
        case HELPER_DISPOSED: return "Billing disposed";
        default: return code + ":Unknown";
        }
    }

    /**
     * Asks the store for the buy intent of an in-app SKU and starts it for a result, which comes
     * back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        // A disposed helper answers at once, with no message and no purchase.
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_DISPOSED, null), null);
            return;
        }
        Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, "");
        // A refusal is reported here, before anything is stored, so no result is awaited for it.
        int response = buyIntentBundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
        // Stored before the buy screen starts, because its result can only be matched through
        // these two fields.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later result with the same request code is not taken for this
            // failed launch.
            this.purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * @return true when the result answers this helper's purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving with no flow pending, are left to the
        // caller.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each flow is reported once even if the same result
        // is delivered again.
        purchaseListener = null;

        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in purchase result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK, so RESULT_OK without the extra is treated as a
        // success.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Branch choice, e.g. RESULT_OK with response 7 reports code 7 with "Problem purchasing
        // item."; RESULT_CANCELED reports HELPER_USER_CANCELLED whatever the extra says.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // The Purchase constructor parses the JSON, which is why a JSONException lands in
                // the catch below.
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * @return the in-app items the store still holds, with their details, or null when the store
     * does not answer
     */
    public Inventory queryInventory() {
        // Reads the field once, so the null check and the calls below use the same service even if
        // dispose clears the field meanwhile.
        BillingService service = this.service;
        if (service == null) return null;
        Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        // Any non-OK answer gives null, which the caller reads as "the store did not answer".
        if (owned.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) return null;

        Inventory inventory = new Inventory();
        // The two lists are parallel: the data at index i is signed by the signature at index i.
        List<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        try {
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            }
            Bundle query = new Bundle();
            // Details are asked only for the SKUs just found as owned.
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(inventory.getPurchaseSkus(ITEM_TYPE_INAPP)));
            Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
            // If the details request fails, the inventory is still returned, holding the purchases
            // without their details.
            if (details.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK) {
                for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                    inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
        } catch (JSONException e) {
            // One unparsable entry drops the whole inventory rather than returning part of it.
            return null;
        }
        return inventory;
    }

    public BillingResult consume(Purchase purchase) {
        BillingService service = this.service;
        if (service == null) return new BillingResult(HELPER_DISPOSED, null);
        // The store identifies the purchase to consume by its token.
        int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
        // The message is set only on failure, e.g. response 8 gives "Error consuming sku" followed
        // by the SKU.
        return new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK ? null : "Error consuming sku " + purchase.getSku());
    }

    /**
     * Drops the service and any pending flow; after this, handleActivityResult returns false for
     * every result.
     */
    public void dispose() {
        service = null;
        purchaseListener = null;
    }
}
