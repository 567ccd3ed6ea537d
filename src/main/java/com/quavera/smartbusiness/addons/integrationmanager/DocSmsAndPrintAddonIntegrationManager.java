/*
 * Provides the SMS/email and print addon for the purchase, sale, order, payment and charge
 * documents, tied to the "sms_email_and_print" in-app item. getDocumentSmsEmailManager picks a
 * manager by the managed activity's metadata name and casts the activity to the document class
 * that manager expects. isAccessible also refreshes the document's model table once access is
 * granted.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import com.quavera.smartbusiness.activities.ChargeDocument;
import com.quavera.smartbusiness.activities.ItemsDocument;
import com.quavera.smartbusiness.activities.PaymentDocument;
import com.quavera.smartbusiness.addons.managers.ChargeSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.DocSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.ItemsDocSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.PaymentSmsEmailManager;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.data.Addon;

public class DocSmsAndPrintAddonIntegrationManager extends  SmsAndPrintAddonIntegrationManager {

    public DocSmsAndPrintAddonIntegrationManager(Addon addon) {
        super(addon);
    }

    @Override
    public DocSmsEmailManager getDocumentSmsEmailManager() {
            // Purchase, sale and order share ItemsDocSmsEmailManager and differ only in settings
            // keys, while payment and charge get their own managers. Each cast assumes the
            // activity for that name is the matching document class, otherwise a
            // ClassCastException is thrown.
            if ("purchase".equals(activityToManaged.getMetadata().getName())) {
                return new ItemsDocSmsEmailManager((ItemsDocument) activityToManaged, "PURCHASE_EMAIL_DOCUMENT_SETTINGS", "PURCHASE_SMS_DOCUMENT_SETTINGS");
            } else if ("sale".equals(activityToManaged.getMetadata().getName())) {
                return new ItemsDocSmsEmailManager((ItemsDocument) activityToManaged, "SALE_EMAIL_DOCUMENT_SETTINGS", "SALE_SMS_DOCUMENT_SETTINGS");
            } else if ("order".equals(activityToManaged.getMetadata().getName())) {
                return new ItemsDocSmsEmailManager((ItemsDocument) activityToManaged, "ORDER_EMAIL_DOCUMENT_SETTINGS", "ORDER_SMS_DOCUMENT_SETTINGS");
            } else if ("payment".equals(activityToManaged.getMetadata().getName())) {
                return new PaymentSmsEmailManager((PaymentDocument) activityToManaged, "PAYMENT_EMAIL_DOCUMENT_SETTINGS", "PAYMENT_SMS_DOCUMENT_SETTINGS");
            } else if ("charge".equals(activityToManaged.getMetadata().getName())) {
				return new ChargeSmsEmailManager((ChargeDocument) activityToManaged, "CHARGE_EMAIL_DOCUMENT_SETTINGS", "CHARGE_SMS_DOCUMENT_SETTINGS");
			}

        // Any other metadata name yields null.
        return null;
    }

    @Override
    protected InAppItemInfo getInAppAddonSettings() {
        // Fetched from the configuration on each call; ItemsSmsAndPrintAddonIntegrationManager
        // uses the same SKU, so both read the same in-app item.
        InAppItemsSettings inAppSettings = (InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        return inAppSettings.getInAppSettingsBySku("sms_email_and_print");
    }

    @Override
    public boolean isAccessible() {
        // The refresh reaches the activity through a newly built manager, so the metadata name
        // must be one recognized above; it runs only when access is granted, and the result is
        // returned unchanged.
        boolean accessible = super.isAccessible();
        if ( accessible){
            ((DocumentActivity)getDocumentSmsEmailManager().getActivityToManage()).updateModelTable();
        }
        return accessible;
    }

    @Override
    //Отрабатываем в функции isAccessible
    public boolean processUISuccessInstallAddon(){
        return false;
    }
}
