/*
 * Supplies email content for the counterparts reference screen. The title is the metadata
 * presentation, and the header text is the email settings' body template followed by the on-screen
 * totals when the totals view is present.
 */
package com.quavera.smartbusiness.addons.managers;

import android.view.View;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.helpers.LiteErp;

import java.util.HashMap;

public class CounterpartsRefSmsEmailManager extends ReferenceWithTableSmsEmailManager {
    public static final String SELECT_COUNTERPART_FOR_EMAIL = "SELECT_COUNTERPART_FOR_EMAIL";

    public CounterpartsRefSmsEmailManager(MetadataBaseActivity activityToManaged, String emailSettingsKey, String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
    }

    @Override
    public EmailDocumentSettings getDocEmailSettings() {
        // When bodyTemplate is null, the settings object returned by the settings manager is
        // changed in place: the template becomes empty and the send action becomes
        // send-to-default-email.
        EmailDocumentSettings emailSettings = (EmailDocumentSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance(getEmailSetingKey());
        if (emailSettings.bodyTemplate == null) {
            emailSettings.bodyTemplate = "";
            emailSettings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
        }
        return emailSettings;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        View totalsView = activityToManaged.findViewById(R.id.tvTotals);
        String presentation = getDocEmailSettings().bodyTemplate;
        if (totalsView != null) {
            // The totals text is joined to the template with "<br/>", and its own newlines become
            // "<br />" so the lines stay separate in HTML.
            presentation += "<br/>" + ((TextView) totalsView).getText().toString().replace("\n", "<br />");
        }

        HashMap<String, String> tags = new HashMap<>();

        tags.put("{title}", getActivityToManage().getMetadata().getPresentation());
        tags.put("{header_text}", presentation);
        return tags;
    }

    @Override
    public void sendEmailMessage(String sendFileName) {
        // The file name argument is ignored; the two-argument overload is called with the metadata
        // presentation and an empty string.
        sendEmailMessage(getActivityToManage().getMetadata().getPresentation(), "");
    }
}
