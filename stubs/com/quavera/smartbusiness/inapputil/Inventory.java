// Stand-in for the Google Play in-app billing sample class Inventory (the purchases the user
// owns). This is a stand-in: there is no Google Play billing in this build.
package com.quavera.smartbusiness.inapputil;

import java.util.HashMap;
import java.util.Map;

/**
 * Only hasPurchase is offered; the sample class also gives getPurchase and SKU details.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
