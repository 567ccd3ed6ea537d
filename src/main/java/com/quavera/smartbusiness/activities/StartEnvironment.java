/*
 * Activity that adds only cleanup to LiteERPActivity: when destroyed, it disposes the in-app
 * billing helper kept by the configuration's add-on manager.
 */
package com.quavera.smartbusiness.activities;

import android.os.Bundle;

import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.inapputil.IabHelper;
import com.obnoria.erp.LiteERPActivity;

public class StartEnvironment extends LiteERPActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        IabHelper inapp = SbLiteErp.getConfiguration().getInAppAddonManager().getIniAppHelper();
        // The helper may be null when none was created, so dispose is skipped.
        if (inapp != null){
            inapp.dispose();
        }
        super.onDestroy();
    }
}
