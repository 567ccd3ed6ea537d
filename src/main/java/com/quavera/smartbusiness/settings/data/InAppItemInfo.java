/*
 * Describes one in-app purchasable item: its SKU, resource names for title, description and how-to
 * text, a stored price, SKU detail JSON and demo usage counters. Whether an item is usable is
 * decided at call time from the owned purchase inventory, a stored enabled flag and the
 * all-features item kept in the IN_APP_FEATURES settings. Demo uses are counted against
 * maxDemoCount, and each counted use saves the IN_APP_FEATURES settings.
 */
package com.quavera.smartbusiness.settings.data;

import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.helpers.SbUtils;
import com.quavera.smartbusiness.inapputil.Inventory;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.obnoria.erp.data.DemoEndException;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;

import java.io.Serializable;

public class InAppItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String skuId;
    protected String settingClassKey;

    public String defaultTitleResn;
    public String defaultPrice;
    private String jsonSkuDetail;
    public String descHowToResName;
    public String imgResourceName;

    /**
     * This is only the stored flag; IsItemEnabled also takes purchases into account, and
     * getIsItemEnabledValue returns the raw value.
     */
    private boolean isItemEnabled;

    // -1 - demo is not used, 0 and more - number of demo uses
    protected int demoCount;
    protected int maxDemoCount;
    public String howToFindResName;

    public InAppItemInfo(String skuId, String defaultTitle, String descHowToResName, String defaultPrice,
                         String imgResourceName, String jsonSkuDetail, String settingClassKey, String howtofindResName, int maxDemoCount) {
        this.skuId = skuId;
        this.defaultTitleResn = defaultTitle;
        this.defaultPrice = defaultPrice;
        this.imgResourceName = imgResourceName;
        this.jsonSkuDetail = jsonSkuDetail;
        this.descHowToResName = descHowToResName;
        this.settingClassKey = settingClassKey;
        this.howToFindResName = howtofindResName;
        // Starts with demo not in use; enablleDemo switches the item to counting.
        this.demoCount = -1;
        this.maxDemoCount = maxDemoCount;
    }

    public boolean getIsItemEnabledValue() {
        return this.isItemEnabled;
    }

    /**
     * True when the SKU is in the owned inventory, the stored flag is set, or all features are
     * unlocked; a null inventory counts as no purchases.
     */
    public boolean IsItemEnabled() {
        InAppItemsSettings settingsInstance = (InAppItemsSettings) LiteErp.getConfiguration().getSettingsManager()
                .getSettingsInstance("IN_APP_FEATURES");

        Inventory ownedInv = SbLiteErp.getInAppAddonManager().getOwnedInventory();
        boolean value =
                (ownedInv != null &&
                        ownedInv.hasPurchase(this.skuId)) ||
                        (this.isItemEnabled);

        return ((value) || (isAllFeatersEnabled()));
    }

    public boolean isDeviceIdRight() throws SbUtils.NoPhonePermission {
        String _phoneNum = SbUtils.getDeviceId();
        InAppItemsSettings inAppsettings = ((InAppItemsSettings) LiteErp.getConfiguration().getSettingsManager()
                .getSettingsInstance("IN_APP_FEATURES"));
        // When no reference is saved yet, the first non-null device id becomes the reference, and
        // later calls compare against it.
        if (Utils.isNullOrEmpty(inAppsettings.getPhoneInfo()) && _phoneNum != null)
            inAppsettings.setPhoneInfo(_phoneNum);

        return inAppsettings.getPhoneInfo().equals(_phoneNum);
    }

    /**
     * All features count as unlocked when ALL_FEATURES is purchased or the "all_features" entry in
     * IN_APP_FEATURES has its stored flag set.
     */
    private boolean isAllFeatersEnabled() {
        Inventory ownedInv = SbLiteErp.getInAppAddonManager().getOwnedInventory();
        return ((ownedInv != null &&
                ownedInv.hasPurchase(InAppItemsSettings.ALL_FEATURES)) ||
                (((InAppItemsSettings) LiteErp.getConfiguration().getSettingsManager()
                        .getSettingsInstance("IN_APP_FEATURES")).
                        getInAppSettingsBySku("all_features").getIsItemEnabledValue()));
    }

    public boolean hasSettingsClass() {
        return !Utils.isNullOrEmpty(this.settingClassKey);
    }

    public String getSettingClassKey() {
        return this.settingClassKey;
    }

    public void setSettingClassKey(String settingClass) {
        this.settingClassKey = settingClass;
    }

    public InAppItemInfo setIsItemEnabled(boolean b) {
        this.isItemEnabled = b;
        return this;
    }

    public String getJsonSkuDetail() {
        return jsonSkuDetail;
    }

    public void setJsonSkuDetail(String jsonSkuDetail) {
        this.jsonSkuDetail = jsonSkuDetail;
    }



    public String getTitle() {
        return Utils.getStringResourceTextByResourceName(defaultTitleResn);
    }


    public String getDescription() {
        return Utils.getStringResourceTextByResourceName(descHowToResName);
    }

    public String getHowToFindText() {
        return Utils.getStringResourceTextByResourceName(howToFindResName);
    }

    public void setHowToFindResName(String howToFindResName) {
        this.howToFindResName = howToFindResName;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public int getDemoCount() {
        return demoCount;
    }

    public void setDemoCount(int demoCount) {
        this.demoCount = demoCount;
    }

    public int getMaxDemoCount() {
        return maxDemoCount;
    }

    public void setMaxDemoCount(int maxDemoCount) {
        this.maxDemoCount = maxDemoCount;
    }

    /**
     * Any value below -1 is reset to maxDemoCount first. The throw fires once maxDemoCount uses
     * are counted, so with max 3 the fourth use fails (as isDemoAvailable tells). Each
     * counted use saves all in-app settings at once.
     */
    public void addInitialDemoCount() throws DemoEndException {
        if (this.demoCount < -1) this.demoCount = this.maxDemoCount;
        if (this.demoCount >= this.maxDemoCount) throw new DemoEndException("Demo was ended");
        this.demoCount++;
        InAppItemsSettings inappSettings = (InAppItemsSettings) SbLiteErp.getConfiguration().
                getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        inappSettings.saveSettingsData();

    }

    /**
     * Purchased or enabled items are never counted, so only locked items use up demo runs or can
     * throw DemoEndException.
     */
    public void addDemoCount() throws DemoEndException {
        if (!IsItemEnabled())
            addInitialDemoCount();
    }


    /**
     * With demoCount -1 and max 3 this is true; with demoCount 3 and max 3 it is false.
     */
    public boolean isDemoAvailable() {
        return demoCount < maxDemoCount;
    }


    public InAppItemInfo enablleDemo() {
        // An existing count is left as it is, so enabling again does not reset used demos, and
        // values below -1 also become 0.
        if (this.demoCount < 0) this.demoCount = 0;
        return this;
    }

    public boolean showDemo() {
        // True once demo counting is enabled, meaning demoCount is 0 or more.
        return this.demoCount > -1;
    }
}
