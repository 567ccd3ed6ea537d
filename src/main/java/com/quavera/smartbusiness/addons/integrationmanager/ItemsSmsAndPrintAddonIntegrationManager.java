/*
 * Adds the email and print addon to reference list screens, sharing the "sms_email_and_print"
 * in-app item with the document screens. getDocumentSmsEmailManager returns a manager for the
 * items, counterparts, ref_charges, goods_stocks and debts lists, and processOnCreateMenu builds a
 * submenu with send email, print and settings entries.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import android.view.Menu;
import android.view.SubMenu;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.CounterpartsRefSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.DocSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.ItemsRefSmsEmailManager;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.data.Addon;

public class ItemsSmsAndPrintAddonIntegrationManager extends  SmsAndPrintAddonIntegrationManager {
    public ItemsSmsAndPrintAddonIntegrationManager(Addon addon) {
        super(addon);
    }


    @Override
    public DocSmsEmailManager getDocumentSmsEmailManager() {
        // Only email settings keys are passed; the SMS key is an empty string for every reference
        // list. Items get ItemsRefSmsEmailManager, while the other four lists use
        // CounterpartsRefSmsEmailManager with their own keys, and unlisted names return null.
        if ( "items".equals(activityToManaged.getMetadata().getName())) {
            return new ItemsRefSmsEmailManager(activityToManaged,"ITEMS_EMAIL_REFERENCE_SETTINGS","");
        } else if ( "counterparts".equals(activityToManaged.getMetadata().getName())) {
            return new CounterpartsRefSmsEmailManager(activityToManaged,"COUNTERPARTS_EMAIL_REFERENCE_SETTINGS","");
        } else   if ( "ref_charges".equals(activityToManaged.getMetadata().getName())) {
            return new CounterpartsRefSmsEmailManager(activityToManaged,"CHARGE_EMAIL_REFERENCE_SETTINGS","");
        } else   if ( "goods_stocks".equals(activityToManaged.getMetadata().getName())) {
            return new CounterpartsRefSmsEmailManager(activityToManaged,"REST_ITEMS_EMAIL_REFERENCE_SETTINGS","");
        } else   if ( "debts".equals(activityToManaged.getMetadata().getName())) {
            return new CounterpartsRefSmsEmailManager(activityToManaged,"DEBTS_EMAIL_REFERENCE_SETTINGS","");
        }
        return null;
    }

    @Override
    public void processOnCreateMenu(Menu menu) {
        // The submenu is added only when showAddon is true. All entries share group 5001; the two
        // entries with order 2 (email, print) keep the order in which they are added, and the
        // settings entry with order 4 comes after them.
        if (showAddon()) {
            SubMenu sm = menu.addSubMenu(5001, 1, 1, R.string.menu_email_print).setIcon(R.drawable.ic_menu_send_gray);
            sm.add(5001,  3003,  2, R.string.menu_send_email);
            sm.add(5001, 3002,  2, R.string.menu_print);
            sm.add(5001, 3004,  4, R.string.menu_send_email_settinigs);
        }
    }

    @Override
    protected InAppItemInfo getInAppAddonSettings() {
        InAppItemsSettings inAppSettings = (InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        return inAppSettings.getInAppSettingsBySku("sms_email_and_print");
    }

    @Override
    public boolean processUISuccessInstallAddon(){
        return false;
    }
}
