/*
 * Ties the items flow report to the "items_flow" in-app item, using the demo and purchase handling
 * of InAppElementAddonIntegrationManager. After a successful install it reloads the managed
 * MainMenu's items, but only when showAddon now returns true.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import com.quavera.smartbusiness.activities.MainMenu;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.data.Addon;

public class ReportItemsFlowAddonIntegrationManager   extends InAppElementAddonIntegrationManager {

    public ReportItemsFlowAddonIntegrationManager(Addon addon) {
        super(addon);
    }

    @Override
    protected InAppItemInfo getInAppAddonSettings() {
        InAppItemsSettings inAppSettings = (InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        return inAppSettings.getInAppSettingsBySku("items_flow");
    }

    /**
     * Assumes the managed activity is a MainMenu; otherwise the cast throws ClassCastException.
     */
    private MainMenu getActivityToManage() {
        return (MainMenu)activityToManaged;
    }

    @Override
    public boolean processUISuccessInstallAddon(){
        // The reload and the true result happen together; otherwise false with no menu change.
        if (showAddon()) {
            getActivityToManage().reloadMenuItems();

            return true;
        }
        return false;
    }
}
