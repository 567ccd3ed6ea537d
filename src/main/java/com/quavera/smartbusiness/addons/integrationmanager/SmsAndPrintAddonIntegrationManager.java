/*
 * Adds an SMS, e-mail and print submenu to an activity's options menu and routes the selections to
 * a DocSmsEmailManager supplied by each subclass. processOnCreateMenu builds the submenu only when
 * showAddon() allows it. processOnOptioMenuItemSelected then handles only items in the
 * SMS_AND_PRINT_MENU group. The send and print actions run only when isAccessible() is true and a
 * manager exists. The two settings actions skip the accessibility check.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import android.content.ActivityNotFoundException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.DocSmsEmailManager;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.interfaces.IMenuAddonIntegrationManager;

public abstract class SmsAndPrintAddonIntegrationManager extends InAppElementAddonIntegrationManager implements IMenuAddonIntegrationManager {

    /**
     * Group id shared by the submenu and all its items; the selection handler uses it to decide
     * whether an item belongs to this addon. The 300x values are item ids.
     */
    public final static int SMS_AND_PRINT_MENU = 5001;
    public final static int SMS_AND_PRINT_MENU_ID = 5002;
    public final static int SMS_MENU_ITEM = 3001;
    public final static int PRINT_HTML_ITEM = 3002;
    public final static int SEND_EMAIL = 3003;
    public final static int SEND_EMAIL_SETINGS = 3004;
    public final static int SEND_SMS_SETINGS = 3005;

    public SmsAndPrintAddonIntegrationManager(Addon addon) {
        super(addon);
    }

    @Override
    public void processOnCreateMenu(Menu menu) {

        if (showAddon()) {
            // The free accessible subclass gets a different send icon from the paid variants.
            int smsIconId = ( this instanceof AccessibleSmsAndPrintIntegrationManager ) ? R.drawable.ic_menu_send_free_gray : R.drawable.ic_menu_send_gray;
            SubMenu sm = menu.addSubMenu(SMS_AND_PRINT_MENU, SMS_AND_PRINT_MENU_ID, 1, R.string.menu_sms_email).setIcon(smsIconId);
            sm.add(SMS_AND_PRINT_MENU, SMS_MENU_ITEM, 1, R.string.menu_send_sms);
            sm.add(SMS_AND_PRINT_MENU, SEND_EMAIL, 2, R.string.menu_send_email);
            sm.add(SMS_AND_PRINT_MENU, PRINT_HTML_ITEM, 2, R.string.menu_print);
            sm.add(SMS_AND_PRINT_MENU, SEND_SMS_SETINGS, 3, R.string.menu_send_sms_settinigs);
            sm.add(SMS_AND_PRINT_MENU, SEND_EMAIL_SETINGS, 4, R.string.menu_send_email_settinigs);
        }
    }

    @Override
    public boolean processOnOptioMenuItemSelected(MenuItem item){

        boolean ret = false;
        // Items from any other group are left to other handlers by returning false.
        if (item != null && item.getGroupId() != SMS_AND_PRINT_MENU) {
          return  ret;
        }

        // Tapping the submenu header shows the addon info assistant. Its item id,
        // SMS_AND_PRINT_MENU_ID, matches no case below, so it returns false.
        if (item != null && item.hasSubMenu()) {
           LiteErp.getConfiguration().getAssistenDialogManager().showDialog(true, "THIS_IS_ADDON_INFO", activityToManaged, null);
        }
        switch (item.getItemId()) {
            case SMS_MENU_ITEM:
                try {

                    // The item is reported as handled (true) even when access is denied or no
                    // manager exists, so nothing else processes it.
                    if (isAccessible() && getDocumentSmsEmailManager() != null){
                        getDocumentSmsEmailManager().sendSmsMessage();
                    }
                    ret = true;
                } catch (ActivityNotFoundException e) {
                    AlertHelper.simpleAlert(activityToManaged, R.string.sms_send_activity_not_found, null).show();
                }
                break;

            case PRINT_HTML_ITEM:
                if (isAccessible() && getDocumentSmsEmailManager() != null){
                    getDocumentSmsEmailManager().openHtml();
                }
                ret = true;
                break;

            case SEND_EMAIL:
                try {
                    if (isAccessible() && getDocumentSmsEmailManager() != null){
                        getDocumentSmsEmailManager().sendEmailMessage("doc_info");
                    }
                    ret = true;
                } catch (ActivityNotFoundException e) {
                    AlertHelper.simpleAlert(activityToManaged, R.string.sms_email_activity_not_found, null).show();
                }
                break;
            case SEND_EMAIL_SETINGS:
                // Unlike the send cases, the settings cases call getDocumentSmsEmailManager() with
                // no accessibility check.
                if (getDocumentSmsEmailManager() != null){
                    getDocumentSmsEmailManager().getDocEmailSettings().showSettings(activityToManaged);
                }
                ret = true;
                break;
            case SEND_SMS_SETINGS:
                if (getDocumentSmsEmailManager() != null){
                    getDocumentSmsEmailManager().getDocSmsSettings().showSettings(activityToManaged);
                }
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Subclasses supply the manager for the current document, or null to make every action a
     * no-op.
     */
    public abstract DocSmsEmailManager getDocumentSmsEmailManager();
}
