/*
 * Holds the SKU details and purchases collected for the billing code, each keyed by product id or
 * SKU, so a later lookup by SKU finds the stored purchase.
 */
package com.dorlabex.psychixx.en.droid.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    Inventory() { }

    /**
     * Scans every stored purchase and keeps the SKUs whose item type equals itemType; the order
     * follows HashMap iteration and is not fixed, and no match gives an empty list.
     */
    public List<String> getPurchaseSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }
    public Purchase getPurchase(String sku) { return purchases.get(sku); }
    void addSkuDetails(SkuDetails d) { skuDetails.put(d.getProductId(), d); }
    /**
     * Keyed by SKU, so a second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase p) { purchases.put(p.getSku(), p); }
}
