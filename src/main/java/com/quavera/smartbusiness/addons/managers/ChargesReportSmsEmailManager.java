/*
 * Builds SMS, email and HTML texts that summarise a charges report over a date period. The totals
 * come from summing columns of the report's table view: purchase_sum, one column named after each
 * charge, and charge_sum. They are written into a multi-line {all_charges_sum} tag that uses {nl}
 * markers. The SMS and email bodies map {nl} to a newline, while the HTML maps it to <br/> and
 * also adds the rendered table. No counterpart is supplied, and both settings default to sending
 * to the default email.
 */
package com.quavera.smartbusiness.addons.managers;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.reports.ChargesReport;
import com.quavera.smartbusiness.data.references.ChargesTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.SmsDocumentSettings;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.HtmlGenerator;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;
import java.util.List;

public class ChargesReportSmsEmailManager extends DocSmsEmailManager {

    public ChargesReportSmsEmailManager(MetadataBaseActivity activity, String emailSettingKey, String smsSettingKey) {
        super(activity, emailSettingKey, smsSettingKey);
    }

    @Override
    public ChargesReport getActivityToManage() {
        return (ChargesReport) activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        return null;
    }

    @Override
    protected String getEmailSubject() {
        return getActivityToManage().getReportDatePeriod();
    }

    @Override
    protected void defaultInitializeSmsSettings(SmsDocumentSettings smsDocSettings) {
        smsDocSettings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected void defaultInitializeEmailSettings(EmailDocumentSettings emailDocSettings) {
        emailDocSettings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected String getSmsText() {
        HashMap<String, String> headerDocumentInfo = getHeaderDocumnetInfoTags();
        // Adds the {nl} mapping to the info tags so that line markers in the body template become
        // newlines.
        headerDocumentInfo.put("{nl}", "\n");

        return Utils.replaceTemplate(getDocSmsSettings().bodyTemplate, headerDocumentInfo);
    }

    @Override
    protected String getEmailText() {
        HashMap<String, String> headerDocumentInfo = getHeaderDocumnetInfoTags();
        headerDocumentInfo.put("{nl}", "\n");

        return Utils.replaceTemplate(getDocEmailSettings().bodyTemplate, headerDocumentInfo);
    }

    @Override
    protected String getDocHtml() {
        String htmlTemplate = Utils.readRawTextFile(activityToManaged, R.raw.charges_report_email_template);

        HashMap<String, String> tags = new HashMap<>();
        // Title tags map {nl} to a newline; the later put of {nl} overrides that with <br/>, so it
        // has to stay after this putAll.
        tags.putAll(getHeaderDocumnetTitleTags());
        tags.putAll(getHeaderDocumnetInfoTags());
        // This must follow both putAll calls, otherwise the newline mapping from the title tags
        // would win in the HTML.
        tags.put("{nl}", "<br/>");
        tags.put("{right_data}",
                getDocEmailSettings().showRightDocText.booleanValue() &&
                        !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText()) ?
                        getDocEmailSettings().getRightDocText().replace("\n\n", "<br />").replace("\n", "<br />") : "&nbsp;"
        );
        // The report's table view is rendered as an HTML table and placed into the template.
        tags.put("{table_template}", getTableTemplate());

        return Utils.replaceTemplate(htmlTemplate, tags);
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        // Holds only the {nl} newline mapping; getDocHtml replaces it for HTML output.
        HashMap<String, String> tags = new HashMap<>();

        tags.put("{nl}", "\n");

        return tags;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        HashMap<String, String> tags = new HashMap<>();
        HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> fieldsMapAndOperations =
                new HashMap<>();
        // Every summed column is keyed by its column name. Each charge contributes a column named
        // after the charge, so the result lookups below use the same names.
        fieldsMapAndOperations.put(new CursorMatematicHelper.OperationFieldInfo("purchase_sum"), CursorMatematicHelper.MatematicOperation.SUM);

        // The same charges list is walked twice, once to request the sums and once to print them,
        // so both passes keep one order.
        List<EmptyTable> charges = getActivityToManage().getModel().getCharges();
        for (EmptyTable chargeMetadata : charges) {
            ChargesTable charge = (ChargesTable) chargeMetadata;

            fieldsMapAndOperations.put(new CursorMatematicHelper.OperationFieldInfo(charge.getName()), CursorMatematicHelper.MatematicOperation.SUM);
        }
        fieldsMapAndOperations.put(new CursorMatematicHelper.OperationFieldInfo("charge_sum"), CursorMatematicHelper.MatematicOperation.SUM);

        // The results map column names to summed values as strings, and they are read back by
        // charge name and by "charge_sum".
        HashMap<String, String> results = CursorMatematicHelper.calculate(getActivityToManage().getTableView(), fieldsMapAndOperations);
        String periodDate = getActivityToManage().getReportDatePeriod();
        tags.put("{date}", periodDate);
        tags.put("{title}", periodDate);

        StringBuilder chargesToShow = new StringBuilder();
        for (EmptyTable chargeTable : charges) {
            ChargesTable charge = (ChargesTable) chargeTable;
            // With charges "Fuel" and "Rent" summing to 10 and 20 and a total of 30, the text
            // becomes "Fuel: 10{nl}Rent: 20{nl}" followed by the localized total label and ": 30".
            // Only the total line has no trailing {nl}.
            chargesToShow.append(charge.getName()).append(": ").append(results.get(charge.getName())).append("{nl}");
        }
        chargesToShow.append(Utils.getLocaleString(R.string.charge_sum)).append(": ").append(results.get("charge_sum"));
        tags.put("{all_charges_sum}", chargesToShow.toString());

        return tags;
    }

    /**
     * A new HtmlGenerator is created on each call to render the current table view.
     */
    private String getTableTemplate() {
        HtmlGenerator htmlGenerator = new HtmlGenerator();
        return htmlGenerator.getHtmmlTableTemplate(getActivityToManage().getTableView());
    }

    @Override
    protected int getSmsTemplateresource() {
        return R.raw.sms_charges_report_template;
    }
}
