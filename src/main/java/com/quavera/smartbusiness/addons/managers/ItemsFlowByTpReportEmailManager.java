/*
 * Builds the SMS text, email body and HTML document for the ItemsFlowByTpReport screen from its
 * date period, its table view and its selected counterpart. getHeaderDocumnetInfoTags sums the
 * count, packs and sum columns of the table view into a {totals} block. getSmsText and getDocHtml
 * both start from those tags. The email body reuses the SMS text, while the HTML fills a raw
 * template with the same tags, the right-hand note and a table rendered from the view. {nl}
 * markers stay in place until the last step, which turns them into a newline or <br />.
 */
package com.quavera.smartbusiness.addons.managers;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.reports.ItemsFlowByTpReport;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.SmsDocumentSettings;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.HtmlGenerator;
import com.obnoria.erp.helpers.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.obnoria.erp.helpers.Utils.getLocaleString;
import static com.obnoria.erp.helpers.Utils.getStringResourceTextByResourceName;
import static com.obnoria.erp.helpers.Utils.readRawTextFile;
import static com.obnoria.erp.helpers.Utils.replaceTemplate;

public class ItemsFlowByTpReportEmailManager extends DocSmsEmailManager {

    public ItemsFlowByTpReportEmailManager(MetadataBaseActivity activityToManaged, String emailSettingsKey, String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
    }

    @Override
    public ItemsFlowByTpReport getActivityToManage() {
        return (ItemsFlowByTpReport) activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        // The report is not tied to a counterpart record, so none is returned; the counterpart
        // name in the totals comes from the screen's selection instead.
        return null;
    }

    @Override
    protected String getEmailSubject() {
        return getActivityToManage().getReportDatePeriod();
    }

    @Override
    protected void defaultInitializeSmsSettings(SmsDocumentSettings settings) {
        // With no counterpart to address, both the SMS and email defaults send to the default
        // address.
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
        // {nl} can appear in the template itself and inside the inserted {totals}; the final
        // replace turns each one into a real newline for SMS.
        return replaceTemplate(getDocSmsSettings().bodyTemplate, tags).replace("{nl}", "\n");
    }

    @Override
    protected String getEmailText() {
        return getSmsText();
    }

    @Override
    protected String getDocHtml() {
        String templateToShow = readRawTextFile(activityToManaged, R.raw.items_flow_email_template);
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.putAll(getHeaderDocumnetInfoTags());
        // Double newlines are replaced before single ones, so "\n\n" gives one <br /> rather than
        // two. If there is no text, &nbsp; keeps the cell from collapsing.
        tags.put("{right_data}", getDocEmailSettings().showRightDocText && !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText())
                ?getDocEmailSettings().getRightDocText().replace("\n\n", "<br />").replace("\n", "<br />")
                :"&nbsp;");
        // The table markup is generated from the screen's current table view on every call.
        tags.put("{table_template}", getTableTemplate());

        // Because this output is HTML, any {nl} left in the template or the totals becomes <br />
        // here.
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

        // Each listed column is mapped to a SUM operation, and calculate returns the results keyed
        // by column name, which the totals loop below reads back.
        HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<>();

        final List<String> docForFlow = new ArrayList<String>(){{ add("count"); add("packs"); add("sum");} };
        for (String calcField : docForFlow ) {
            calculateFields.put(new CursorMatematicHelper.OperationFieldInfo(calcField), CursorMatematicHelper.MatematicOperation.SUM);
        }
        HashMap<String, String> results = CursorMatematicHelper.calculate(getActivityToManage().getTableView(), calculateFields);

        // {date} and {title} both get the localized period caption followed by the report's
        // period.
        String datePeriod = getLocaleString(R.string.items_flow_for_period) + " " + getActivityToManage().getReportDatePeriod();
        tags.put("{date}", datePeriod);
        tags.put("{title}", datePeriod);
        StringBuilder totals = new StringBuilder();
        // Each field adds one line. For example, a count total of 12 gives the label looked up by
        // using "count" as a string resource name, then ": 12 " and a {nl} marker.
        for (String calcField : docForFlow ) {
            totals.append(
            "{total_text}: {val} {nl}"
                    .replace("{val}", results.get(calcField))
                    .replace("{total_text}", getStringResourceTextByResourceName(calcField)));
        }
        final String counterpartName = getActivityToManage().getSelectedCounterpart();
        // A non-empty counterpart selection adds one more line after a {nl}; with none selected,
        // the totals end after the sum line.
        if(!Utils.isNullOrEmpty(counterpartName)) {totals.append("{nl}" + getLocaleString(R.string.counterpart_name) + " " + counterpartName); }

        tags.put("{totals}", totals.toString());

        return tags;
    }

    private String getTableTemplate() {
        HtmlGenerator htmlGen = new HtmlGenerator();
        return htmlGen.getHtmmlTableTemplate(getActivityToManage().getTableView());
    }


}
