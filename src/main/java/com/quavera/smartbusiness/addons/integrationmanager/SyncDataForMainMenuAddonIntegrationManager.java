/*
 * Reuses the financial-result report addon's behaviour but checks availability against the fixed
 * "sync_data" in-app SKU. It does not use the addon's own related SKU, so it shares purchase state
 * with the document sync addon.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.data.Addon;

public class SyncDataForMainMenuAddonIntegrationManager extends ReportFinResAddonIntegrationManager {
    public SyncDataForMainMenuAddonIntegrationManager(Addon addon) {
        super(addon);
    }

    @Override
    protected InAppItemInfo getInAppAddonSettings() {
        InAppItemsSettings manager = (InAppItemsSettings)SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        return manager.getInAppSettingsBySku("sync_data");
    }
}
