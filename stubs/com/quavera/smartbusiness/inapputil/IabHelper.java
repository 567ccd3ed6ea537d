// Stand-in for the Google Play in-app billing sample class IabHelper. This is a stand-in: there is
// no Google Play billing in this build. Setup succeeds, the inventory holds no purchases and every
// purchase flow answers "not paid" (a failed IabResult, no Purchase). Only a test, through
// setPaidForTest, can make a SKU owned and its purchase flow succeed. Listeners are called at once,
// on the calling thread.
package com.quavera.smartbusiness.inapputil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String TAG = "IabHelper";

    // SKUs a test has paid for; nothing in the app adds to it.
    private static final Set<String> paidSkus = new HashSet<String>();

    private boolean debugLog = false;
    private boolean setupDone = false;
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    // Nothing is verified in the stand-in, so the key is not kept.
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * For tests only: from now on the inventory reports sku as purchased and purchase flows for
     * it succeed. A null sku takes back every SKU paid so far.
     */
    public static void setPaidForTest(String sku) {
        synchronized (paidSkus) {
            if (sku == null) {
                paidSkus.clear();
            } else {
                paidSkus.add(sku);
            }
        }
    }

    private static boolean isPaid(String sku) {
        synchronized (paidSkus) {
            return paidSkus.contains(sku);
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup (stand-in, no billing service).");
        // Setup succeeds again after dispose or a second call here; the sample class throws
        // IllegalStateException in both cases.
        setupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IabResult result;
        Purchase purchase = null;
        if (!flagStartAsync("launchPurchaseFlow")) {
            result = notSetUpResult("launchPurchaseFlow");
        } else if (isPaid(sku)) {
            logDebug("Purchase of " + sku + " paid (set by a test).");
            purchase = new Purchase(sku);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } else {
            logDebug("Purchase of " + sku + " not paid: no billing service.");
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable, " + sku + " not paid");
        }
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result;
        if (!flagStartAsync("consume")) {
            result = notSetUpResult("consume");
        } else if (isPaid(purchase.getSku())) {
            logDebug("Consumed " + purchase.getSku() + ".");
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                    "Error consuming sku " + purchase.getSku() + ": item not owned");
        }
        flagEndAsync();
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        IabResult result;
        Inventory inventory = null;
        if (!flagStartAsync("refresh inventory")) {
            result = notSetUpResult("queryInventory");
        } else {
            inventory = new Inventory();
            synchronized (paidSkus) {
                for (String sku : paidSkus) {
                    inventory.addPurchase(new Purchase(sku));
                }
            }
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        }
        flagEndAsync();
        if (listener != null) {
            listener.onQueryInventoryFinished(result, inventory);
        }
    }

    /**
     * The purchase flow answers at once and starts no purchase screen, so no activity result
     * belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Marks the end of an asynchronous operation, so that another one may start.
     */
    public void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    // false when the helper is not set up (never started or disposed).
    private boolean flagStartAsync(String operation) {
        // The sample class throws IllegalStateException when not set up; here the caller gets a
        // failed result instead.
        if (!setupDone) {
            return false;
        }
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
        return true;
    }

    private IabResult notSetUpResult(String operation) {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
