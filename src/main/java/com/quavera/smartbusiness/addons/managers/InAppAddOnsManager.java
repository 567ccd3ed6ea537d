/*
 * Connects the in-app billing helper to the add-on settings so that users can buy add-ons, or try
 * them as demos, from menu thumbnails. The constructor starts billing setup; when setup succeeds
 * the owned inventory is queried and stored, and it stays null until the first query succeeds. A
 * purchase goes through purchaseSku, which starts the billing flow; on success the add-on is
 * marked enabled in the IN_APP_FEATURES settings, the listener is told, and the purchase is
 * consumed, after which the inventory is queried again. getInAppThumbs builds one thumbnail per
 * configured add-on, each opening a dialog with install and demo actions.
 */
package com.quavera.smartbusiness.addons.managers;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.MainMenu;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.helpers.SbUtils;
import com.quavera.smartbusiness.inapputil.IabHelper;
import com.quavera.smartbusiness.inapputil.IabResult;
import com.quavera.smartbusiness.inapputil.Inventory;
import com.quavera.smartbusiness.inapputil.Purchase;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.data.DemoEndException;
import com.obnoria.erp.data.DialogInfo;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class InAppAddOnsManager {

    protected IabHelper iniAppHelper;
    protected Inventory ownedInventory;
    /**
     * Request code given to launchPurchaseFlow; it identifies the purchase result that the
     * launching activity receives.
     */
    public static final int RC_REQUEST = 10001;

    /**
     * Set by the public purchaseSku and never cleared, so later purchases also notify the last
     * listener given.
     */
    protected AddonEnebledOrInstall onPurchaseFinishedListenet;

    public interface AddonEnebledOrInstall {
        void onAdonenabledOrInstall(InAppItemsSettings inappSettings);
    }

    public InAppAddOnsManager() {
        this.initializeInApp();
    }

    private void initializeInApp() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        iniAppHelper = new IabHelper(LiteERPActivity.getActivity(), base64EncodedPublicKey);
        // Setup runs asynchronously; a failed setup is ignored here and leaves ownedInventory
        // null.
        iniAppHelper.enableDebugLogging(true);

        Logger.info("Starting setup. inapp");
        iniAppHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Logger.info("Setup successful. Querying inventory.");
                    queryOwnedInventory();
                }
            }
        });
    }

    public Inventory getOwnedInventory() {
        return this.ownedInventory;
    }

    public IabHelper getIniAppHelper() {
        return this.iniAppHelper;
    }

    public void purchaseSku(Activity contextFromPurchase, String SkuId, AddonEnebledOrInstall purchaseListenet) {
        this.onPurchaseFinishedListenet = purchaseListenet;
        purchaseSku(contextFromPurchase, SkuId);
    }

    protected void purchaseSku(Activity contextFromPurchase, String SkuId) {
        // IabHelper does not start an async operation while one is flagged as running; clearing
        // the flag first lets a new purchase flow start after an earlier one that did not finish.
        this.getIniAppHelper().flagEndAsync();
        this.getIniAppHelper().launchPurchaseFlow(contextFromPurchase, SkuId, RC_REQUEST, mPurchaseFinishedListener);
    }

    /**
     * Field initializers run before the constructor body, so these listeners exist before
     * initializeInApp can trigger any callback.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d("PURCHASE_ITEM", "Purchase finished: " + result + ", purchase: " + purchase);

            // On failure the add-on is not enabled and the purchase is not consumed.
            if (result.isFailure()) {
                Log.d("PURCHASE_ITEM", "Purchase failed: " + result + ", purchase: " + purchase);
                return;
            } else {
                // The add-on is enabled and saved before consumption, so a failed consume does not
                // undo it.
                purchaseAddOnBySku(purchase.getSku());
                // A consumed purchase can be bought again, and a successful consume refreshes the
                // inventory.
                iniAppHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }

        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d("consume_item", "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (result.isSuccess()) {
                       queryOwnedInventory();
                    }
                }
            };

    /**
     * Each add-on in the IN_APP_FEATURES settings becomes one thumbnail whose drawable and title
     * are looked up by resource name. The item is attached with setData after creation and read
     * back in the click handler.
     */
    public ThumbnailMenuActivity.Thumbnail[] getInAppThumbs(final MainMenu itemstMenu) {
        List<ThumbnailMenuActivity.Thumbnail> items = new ArrayList<ThumbnailMenuActivity.Thumbnail>();
        final InAppItemsSettings inappSettings = (InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        for (InAppItemInfo inappItem : inappSettings.getSettings()) {
            final ThumbnailMenuActivity.Thumbnail thumbnail = new ThumbnailMenuActivity.Thumbnail(Utils.getResourceIdFromAttribute(inappItem.imgResourceName, "drawable"),
                    Utils.getResourceIdFromAttribute(inappItem.defaultTitleResn, "string"),
                    new ThumbnailMenuActivity.OnClickListener() {
                        public void onClick(ThumbnailMenuActivity.Thumbnail thumbnail) {
                            final InAppItemInfo inAppInfo = ((InAppItemInfo)thumbnail.getData());
                            // The button labels follow the item's state: installed or install for
                            // the first button, and demo active or try demo for the second.
                            final DialogInfo.TwoActionDialogInfo tryDemoInfo = new DialogInfo.TwoActionDialogInfo(inAppInfo.IsItemEnabled()? R.string.addon_installed :  R.string.install_addon, (inAppInfo.showDemo() ? R.string.demo_is_active : R.string.try_demo), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Nothing happens without external storage permission;
                                    // itemstMenu is passed as the purchase listener, so it is told
                                    // once the purchase is enabled.
                                    if (SbUtils.checkExternalStoragePermission(itemstMenu)) {
                                        if (inAppInfo.IsItemEnabled()) {
                                            // For an add-on that is already enabled, the OK button
                                            // of this notice still starts a purchase of the same
                                            // SKU.
                                            AlertHelper.showSimpleTextOkDialog(itemstMenu, Utils.getLocaleString(R.string.addon_installed), Utils.getLocaleString(R.string.addon_already_instaled),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            purchaseSku(itemstMenu, inAppInfo.getSkuId(), itemstMenu);
                                                        }
                                                    });
                                        } else {
                                            purchaseSku(itemstMenu, inAppInfo.getSkuId(), itemstMenu);
                                        }
                                    }
                                }
                            },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final int demoCount = inAppInfo.getDemoCount();
                                            try {
                                                // A negative demo count means no demo has started;
                                                // because of short-circuiting the permission is
                                                // checked only in that case. A DemoEndException from
                                                // this block is caught and ignored.
                                                if (demoCount < 0 && SbUtils.checkExternalStoragePermission(itemstMenu)) {
                                                    inAppInfo.addInitialDemoCount();
                                                    inappSettings.saveSettingsData();
                                                    AlertHelper.simpleAlertText(itemstMenu, inAppInfo.getHowToFindText(), null).show();
                                                    // The menu is reloaded so the thumbnail can show the
                                                    // newly active demo.
                                                    itemstMenu.reloadMenuItems();
                                                }
                                            } catch (DemoEndException e) {
                                            }
                                        }
                                    });
                            // The demo button is off for the "all_features" SKU and while a demo
                            // is already showing.
                            if (inAppInfo.getSkuId().equals("all_features") || inAppInfo.showDemo()) {
                                tryDemoInfo.setEnableSecondButton(false);
                            }
                            // The install button is off once the add-on is enabled.
                            tryDemoInfo.setEnabledFirstdButton(!inAppInfo.IsItemEnabled());
                            tryDemoInfo.setAdditionalNoteText(Utils.getLocaleString(R.string.addon_install_note));
                            AlertHelper.showTwoActionDialog(itemstMenu, null, inAppInfo.getTitle(), inAppInfo.getDescription(), tryDemoInfo);
                        }
                    });
            thumbnail.setData(inappItem);
            items.add(thumbnail);
        }
        return items.toArray(new ThumbnailMenuActivity.Thumbnail[0]);
    }

    /**
     * Enables the add-on whose SKU matches the purchase, saves the settings, and then hands them
     * to the stored listener if there is one.
     */
    private void purchaseAddOnBySku(String SkuId) {
        final InAppItemsSettings settings =
                (InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        settings.getInAppSettingsBySku(SkuId).setIsItemEnabled(true);
        settings.saveSettingsData();

        if (onPurchaseFinishedListenet != null) {
            onPurchaseFinishedListenet.onAdonenabledOrInstall(settings);
        }
    }


    public void queryOwnedInventory() {
        iniAppHelper.queryInventoryAsync(mGotInventoryListener);
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            Logger.info("Query inventory finished.");

            // A failed query keeps the previously stored inventory.
            if (result.isFailure()) {
                Logger.info("Failed to query inventory: " + result);
                return;
            }
            Logger.info("Query inventory was successful.");
            ownedInventory = inventory;
        }
    };

}
