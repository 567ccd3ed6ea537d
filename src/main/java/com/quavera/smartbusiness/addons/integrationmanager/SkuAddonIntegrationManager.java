/*
 * Looks up this addon's in-app purchase record by the addon's related SKU id in the
 * "IN_APP_FEATURES" settings. After a successful install, it reloads the menu items when the
 * managed activity is the main menu.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import com.quavera.smartbusiness.activities.MainMenu;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.data.Addon;

public class SkuAddonIntegrationManager extends InAppElementAddonIntegrationManager {
    public SkuAddonIntegrationManager(Addon addon) {
        super(addon);
    }

    @Override
    protected InAppItemInfo getInAppAddonSettings() {
        InAppItemsSettings manager = (InAppItemsSettings)SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        return manager.getInAppSettingsBySku(addon.getRelatedSkuId());
    }

    @Override
    public boolean processUISuccessInstallAddon() {
        boolean ret = false;
        // The result is true whenever showAddon() allows the addon, even if no menu reload happens
        // because the activity is not a MainMenu. It is false when the addon is hidden.
        if (showAddon()) {
            if (activityToManaged instanceof MainMenu) {
                ((MainMenu) activityToManaged).reloadMenuItems();
            }
            ret = true;
        }
        return ret;
    }
}
