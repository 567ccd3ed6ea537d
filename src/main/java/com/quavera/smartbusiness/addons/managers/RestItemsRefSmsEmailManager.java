/*
 * Specialises the reference-table email for a ReportJournal screen. Unset settings default to the
 * default address instead of a counterpart. The header text also gets the totals view's text
 * appended as HTML lines.
 */
package com.quavera.smartbusiness.addons.managers;

import android.view.View;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ReportJournal;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.EmailDocumentSettings.SendActionsType;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.helpers.LiteErp;

import java.util.HashMap;

public class RestItemsRefSmsEmailManager extends ReferenceWithTableSmsEmailManager {

    /**
     * This has the same value as the parent's constant, so either reference gives the same key.
     */
    public static final String SELECT_COUNTERPART_FOR_EMAIL = "SELECT_COUNTERPART_FOR_EMAIL";

    public RestItemsRefSmsEmailManager(MetadataBaseActivity activityToManaged,
                                             String emailSettingsKey,
                                             String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
    }

    @Override
    public EmailDocumentSettings getDocEmailSettings() {
        EmailDocumentSettings emailDocSettings = (EmailDocumentSettings) LiteErp.getConfiguration().getSettingsManager().
                getSettingsInstance(getEmailSetingKey());
        // Unlike the parent, unset settings default to SendToDefaultEmail, so the inherited
        // sendEmailMessage skips the counterpart picker.
        if (emailDocSettings.bodyTemplate == null) {
            emailDocSettings.bodyTemplate = "";
            emailDocSettings.sendActionType = SendActionsType.SendToDefaultEmail;
        }
        return emailDocSettings;
    }

    @Override
    public ReportJournal getActivityToManage() {
        return (ReportJournal) activityToManaged;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        // tvTotals is optional, and when present it is cast to TextView. Its text follows the body
        // after a break; for example, body "Hi" and totals "A\nB" give "Hi<br/>A<br />B".
        View tvTotals = activityToManaged.findViewById(R.id.tvTotals);
        String headerText = getDocEmailSettings().bodyTemplate;
        if(tvTotals != null){
            headerText += "<br/>" + ((TextView) tvTotals).getText().toString().replace("\n", "<br />");
        }
        HashMap<String, String> tags = new HashMap<>();

        tags.put("{title}", getActivityToManage().getMetadata().getPresentation());
        tags.put("{header_text}", headerText);

        return tags;
    }

}
