// Stand-in for the Google Play in-app billing sample class Purchase (one purchased item). This is
// a stand-in: there is no Google Play billing in this build, purchases exist only where a test
// made them with IabHelper.setPaidForTest.
package com.quavera.smartbusiness.inapputil;

/**
 * Only the SKU is kept; the sample class also holds order id, token and signature.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + sku + ")";
    }
}
