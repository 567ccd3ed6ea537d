/*
 * Builds the SMS text, email body and HTML document for the ItemsFlowReport screen, totalling
 * whichever columns its model reports as calculated. getHeaderDocumnetInfoTags sums those columns
 * over the table view and puts the period caption and a {totals} block into tags. getSmsText and
 * getDocHtml both start from those tags. The email body is the SMS text, and the HTML fills a raw
 * template with the tags, the right-hand note and a table rendered from the view. {nl} markers
 * stay in place until the last step, which maps them to a newline or <br />.
 */
package com.quavera.smartbusiness.addons.managers;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.reports.ItemsFlowReport;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.SmsDocumentSettings;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.HtmlGenerator;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;
import java.util.List;

import static com.obnoria.erp.helpers.Utils.getLocaleString;
import static com.obnoria.erp.helpers.Utils.getStringResourceTextByResourceName;
import static com.obnoria.erp.helpers.Utils.readRawTextFile;
import static com.obnoria.erp.helpers.Utils.replaceTemplate;

public class ItemsFlowReportSmsEmailManager extends DocSmsEmailManager {

    public ItemsFlowReportSmsEmailManager(MetadataBaseActivity activityToManaged, String emailSettingsKey, String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
    }

    @Override
    public ItemsFlowReport getActivityToManage() {
        return (ItemsFlowReport) activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        // The report carries no counterpart, so both default settings below target the default
        // address.
        return null;
    }

    @Override
    protected String getEmailSubject() {
        return getActivityToManage().getReportDatePeriod();
    }

    @Override
    protected void defaultInitializeSmsSettings(SmsDocumentSettings settings) {
        settings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected void defaultInitializeEmailSettings(EmailDocumentSettings settings) {
        settings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected int getSmsTemplateresource() {
        return R.raw.sms_items_flow_template;
    }

    @Override
    protected String getSmsText() {
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.putAll(getHeaderDocumnetInfoTags());
        // The final replace turns every {nl} into a newline, including those inside the inserted
        // totals.
        return replaceTemplate(getDocSmsSettings().bodyTemplate, tags).replace("{nl}", "\n");
    }

    @Override
    protected String getEmailText() {
        // The email body is the same plain text as the SMS.
        return getSmsText();
    }

    @Override
    protected String getDocHtml() {
        String templateToShow = readRawTextFile(activityToManaged, R.raw.items_flow_email_template);
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.putAll(getHeaderDocumnetInfoTags());
        // Double newlines are replaced first, so a blank line becomes a single <br />. &nbsp; is
        // used when the text is off or empty.
        tags.put("{right_data}", getDocEmailSettings().showRightDocText && !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText())
                ?getDocEmailSettings().getRightDocText().replace("\n\n", "<br />").replace("\n", "<br />")
                :"&nbsp;");
        tags.put("{table_template}", getTableTemplate());

        // In HTML output, {nl} has to become <br /> rather than a newline.
        return replaceTemplate(templateToShow, tags).replace("{nl}", "<br />");
    }


    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("{nl}", "\n");
        return tags;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        HashMap<String, String> tags = new HashMap<>();

        HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<>();

        // The totalled columns come from the model, so a calculated column added there gets a
        // total line here with no change to this class.
        final List<String> docForFlow = getActivityToManage().getModel().getCalculatedColumns();
        for (String calcField : docForFlow ) {
            calculateFields.put(new CursorMatematicHelper.OperationFieldInfo(calcField), CursorMatematicHelper.MatematicOperation.SUM);
        }
        // calculate returns one result per requested column, keyed by column name, and the loop
        // below reads them in the list's order.
        HashMap<String, String> results = CursorMatematicHelper.calculate(getActivityToManage().getTableView(), calculateFields);

        String datePeriod = getLocaleString(R.string.items_flow_for_period) + " " + getActivityToManage().getReportDatePeriod();
        tags.put("{date}", datePeriod);
        tags.put("{title}", datePeriod);
        StringBuilder totals = new StringBuilder();
        for (String calcField : docForFlow ) {
            // For each column, a total of 350 yields the label found by using the column name as a
            // string resource name, then ": 350 " and a {nl} marker.
            totals.append(
                    "{total_text}: {val} {nl}"
                            .replace("{val}", results.get(calcField))
                            .replace("{total_text}", getStringResourceTextByResourceName(calcField)));
        }
        tags.put("{totals}", totals.toString());

        return tags;
    }

    private String getTableTemplate() {
        HtmlGenerator htmlGen = new HtmlGenerator();
        return htmlGen.getHtmmlTableTemplate(getActivityToManage().getTableView());
    }


}
