/*
 * Holds one store purchase: the raw purchase JSON, the store's signature of it, and the SKU and
 * token read from that JSON. The raw JSON and signature are kept as received, so they can be
 * posted onward unchanged.
 */
package com.dorlabex.psychixx.en.droid.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item bought in the store: its purchase JSON and the store's signature of it.
 */
public class Purchase {
    String itemType;
    String sku;
    String token;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Malformed JSON throws from here. A missing productId or purchaseToken does not throw;
        // optString yields an empty string for it.
        JSONObject o = new JSONObject(originalJson);
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    @Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
