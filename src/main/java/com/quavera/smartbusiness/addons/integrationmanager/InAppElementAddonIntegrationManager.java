/*
 * Base for addons sold as in-app items with a demo allowance. Subclasses supply the item through
 * getInAppAddonSettings, which showAddon and isAccessible read. setActivityToManage must run
 * first, because isAccessible and the purchase prompt use activityToManaged. When the demo is used
 * up the user is offered a purchase, and a successful install comes back through
 * onAdonenabledOrInstall to processUISuccessInstallAddon.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import android.content.DialogInterface;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.InAppAddOnsManager;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.helpers.SbUtils;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.data.DemoEndException;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.interfaces.AddonIntegrationManager;

public abstract class InAppElementAddonIntegrationManager extends AddonIntegrationManager implements InAppAddOnsManager.AddonEnebledOrInstall {
    protected MetadataBaseActivity activityToManaged;

	public InAppElementAddonIntegrationManager(Addon addon) {
		super(addon);
	}

    @Override
    public void onAdonenabledOrInstall(InAppItemsSettings inappAddonInfo) {
        // The settings argument is ignored; this manager is the callback passed to purchaseSku
        // below.
        processUISuccessInstallAddon();
    }

    protected abstract InAppItemInfo getInAppAddonSettings();

    @Override
	public boolean showAddon() {
		// Visible while a demo is available or once the item is enabled.
		return getInAppAddonSettings().showDemo() || getInAppAddonSettings().IsItemEnabled();
	}


	@Override
	public boolean isAccessible() {
		// Returns false when the storage permission is missing or the demo has ended; every
		// granted call counts one demo use.
		boolean res = false;

		try {
			if (SbUtils.checkExternalStoragePermission(activityToManaged)) {
				getInAppAddonSettings().addDemoCount();

				res = true;
			}
		} catch (DemoEndException e) {
			AlertHelper.yesNoAlert(activityToManaged, R.string.try_demo_end_msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SbLiteErp.getConfiguration().getInAppAddonManager().purchaseSku(activityToManaged,
							getInAppAddonSettings().getSkuId(), InAppElementAddonIntegrationManager.this);
				}
			}).show();
		}

		return res;
	}
	
	@Override
	public void setActivityToManage(MetadataBaseActivity activityToManaged) {
		this.activityToManaged = activityToManaged;
	}
}
