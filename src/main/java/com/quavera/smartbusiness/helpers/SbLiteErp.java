/*
 * Extends LiteErp with typed access to the app configuration, cast to SmartBusinessConfiguration,
 * and to the in-app add-on manager that configuration holds.
 */
package com.quavera.smartbusiness.helpers;

import com.quavera.smartbusiness.SmartBusinessConfiguration;
import com.quavera.smartbusiness.addons.managers.InAppAddOnsManager;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.LiteErp;

public class SbLiteErp extends LiteErp {
    public static SmartBusinessConfiguration getConfiguration() {
        return (SmartBusinessConfiguration)LiteERPActivity.getConfiguration();
    }

    public static InAppAddOnsManager getInAppAddonManager() {
        return getConfiguration().getInAppAddonManager();
    }
}
