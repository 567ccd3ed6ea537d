/*
 * Builds the email and SMS content for a single charge document. The HTML body comes from a raw
 * template whose placeholders are filled from two tag maps. One map holds localized captions. The
 * other holds the charge's name, type, sum and notes, read from the document after its model table
 * is updated. No counterpart is supplied, and both the SMS and email settings default to sending
 * to the default email.
 */
package com.quavera.smartbusiness.addons.managers;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ChargeDocument;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.SmsDocumentSettings;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

public class ChargeSmsEmailManager extends DocSmsEmailManager {

    public ChargeSmsEmailManager(DocumentActivity activity, String emailSettingKey, String smsSettingKey) {
        super(activity, emailSettingKey, smsSettingKey);
    }

    @Override
    public ChargeDocument getActivityToManage() {
        return (ChargeDocument) activityToManaged;
    }


    @Override
    protected CounterpartsTable getCounterpart() {
        // Returning null means the document supplies no counterpart for recipients.
        return null;
    }

    @Override
    protected String getEmailSubject() {
        return getActivityToManage().getDocumentInfo();
    }

    @Override
    protected void defaultInitializeSmsSettings(SmsDocumentSettings smsDocSettings) {
        // The SMS settings reuse the email send-action enum, so SMS defaults to the same
        // send-to-default-email action.
        smsDocSettings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected void defaultInitializeEmailSettings(EmailDocumentSettings emailSettings) {
        emailSettings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
    }


    @Override
    protected String getDocHtml() {
        String htmlTemplate = Utils.readRawTextFile(activityToManaged, R.raw.doc_charge_template);

        HashMap<String, String> tags = new HashMap<>();
        // The info and title maps use different keys, so the order in which they are merged does
        // not change the result.
        tags.putAll(getHeaderDocumnetInfoTags());
        tags.putAll(getHeaderDocumnetTitleTags());
        // Right-side text is shown only when the setting is on and the text is non-empty. A double
        // newline is replaced before single ones, so "a\n\nb" becomes "a<br />b" with one break.
        // In every other case a non-breaking space is used, so the placeholder never stays empty.
        tags.put("{right_data}",
                getDocEmailSettings().showRightDocText.booleanValue() &&
                        !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText()) ?
                        getDocEmailSettings().getRightDocText().replace("\n\n", "<br />").replace("\n", "<br />") : "&nbsp;"
        );


        return Utils.replaceTemplate(htmlTemplate, tags);
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        // The model table is updated before any field is read, so every tag below reflects the
        // table after that update.
        getActivityToManage().updateModelTable();

        HashMap<String, String> tags = new HashMap<>();

        String docName = getActivityToManage().getDocumentInfo();

        tags.put("{title}", docName);
        tags.put("{doc_name_val}", docName);
        // A missing charge type gives an empty string instead of failing on getName.
        tags.put("{charge_type_val}", getActivityToManage().getTable().getChargeType() != null ? getActivityToManage().getTable().getChargeType().getName() : "");
        tags.put("{amount_val}", String.valueOf(getActivityToManage().getTable().getSum()));
        tags.put("{notes}", getActivityToManage().getTable().getDescription());

        return tags;
    }

    @Override
    protected int getSmsTemplateresource() {
        return R.raw.sms_charge_template;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        HashMap<String, String> tags = new HashMap<>();

        tags.put("{charge_type}", Utils.getLocaleString(R.string.charge_for_text));
        tags.put("{amount}", Utils.getLocaleString(R.string.doc_sum));
        // The {nl} marker maps to a plain newline, which suits the SMS template.
        tags.put("{nl}", "\n");

        return tags;
    }
}
