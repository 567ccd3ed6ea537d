/*
 * Reuses the financial results addon for the "export_data" in-app item: only the SKU differs, so
 * after install it still reloads the managed MainMenu's items when the addon is shown.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.data.Addon;

public class ExportDataAddonIntegrationManager extends ReportFinResAddonIntegrationManager {
    public ExportDataAddonIntegrationManager(Addon addon) {
        super(addon);
    }

    @Override
    protected InAppItemInfo getInAppAddonSettings() {
        InAppItemsSettings inAppSettings = (InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        return inAppSettings.getInAppSettingsBySku("export_data");
    }
}
