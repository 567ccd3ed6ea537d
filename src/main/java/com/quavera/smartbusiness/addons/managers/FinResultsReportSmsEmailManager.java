/*
 * Fills the email and SMS templates of the shared DocSmsEmailManager flow with a financial results
 * report shown by a FinancialResultsReport activity. The email body is a raw HTML template whose
 * placeholder tags are replaced in one pass: label texts, column totals summed over the activity's
 * table view, an optional right-hand text block and an HTML rendering of the same table. The
 * report period serves as subject, date and title. No counterpart is attached, and both send
 * settings default to sending to the default email.
 */
package com.quavera.smartbusiness.addons.managers;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.reports.FinancialResultsReport;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.SmsDocumentSettings;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.HtmlGenerator;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

public class FinResultsReportSmsEmailManager extends DocSmsEmailManager {
    public FinResultsReportSmsEmailManager(MetadataBaseActivity activityToManaged,
                                           String emailSettingsKey, String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
    }

    @Override
    public FinancialResultsReport getActivityToManage() {
        // The cast requires the managed activity to be a FinancialResultsReport; any other
        // activity type throws ClassCastException here.
        return (FinancialResultsReport) this.activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        // A financial report has no counterpart, so null is returned.
        return null;
    }

    @Override
    protected String getEmailSubject() {
        return getActivityToManage().getReportDatePeriod();
    }

    @Override
    protected void defaultInitializeSmsSettings(SmsDocumentSettings settings) {
        // The SMS settings reuse the email send-action enum.
        settings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected void defaultInitializeEmailSettings(EmailDocumentSettings settings) {
        settings.sendActionType = EmailDocumentSettings.SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected String getDocHtml() {
        String templateToShow = Utils.readRawTextFile(activityToManaged,
                R.raw.fin_results_email_template);
        HashMap<String, String> tags = new HashMap<>();

        // Title tags are merged before info tags; both define {nl} with the same value, so the
        // order does not change it.
        tags.putAll(getHeaderDocumnetTitleTags());
        tags.putAll(getHeaderDocumnetInfoTags());
        // The right-hand block appears only when enabled and non-empty. The double newline is
        // replaced first so that a blank line gives one tag, not two: A\n\nB\nC becomes A<br
        // />B<br />C. Otherwise the cell gets a non-breaking space.
        tags.put("{right_data}",
                getDocEmailSettings().showRightDocText && !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText())
                ? getDocEmailSettings().getRightDocText().replace("\n\n", "<br />").replace("\n", "<br />")
                : "&nbsp;");
        tags.put("{table_template}", getTableTemplate());

        return Utils.replaceTemplate(templateToShow, tags);
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("{total_purchase_sum_text}", Utils.getLocaleString(
                R.string.fin_res_total_purchase_sum_text));
        tags.put("{total_sale_sum_text}", Utils.getLocaleString(
                R.string.fin_res_total_sale_sum_text));
        tags.put("{profit_text}", Utils.getLocaleString(
                R.string.fin_res_profit_text));
        tags.put("{charges_text}", Utils.getLocaleString(R.string.charges));
        tags.put("{clear_profit_text}", Utils.getLocaleString(R.string.clear_profit));
        tags.put("{nl}", "\n");

        return tags;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        HashMap<String, String> tags = new HashMap<>();

        // Each of the five numeric columns is summed over every row of the report's table view,
        // and the results map is keyed by column name.
        HashMap<CursorMatematicHelper.OperationFieldInfo, CursorMatematicHelper.MatematicOperation> calculateFields = new HashMap<>();
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("purchase_sum"),
                CursorMatematicHelper.MatematicOperation.SUM);
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("sale_sum"),
                CursorMatematicHelper.MatematicOperation.SUM);
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("profit"),
                CursorMatematicHelper.MatematicOperation.SUM);
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("charge_sum"),
                CursorMatematicHelper.MatematicOperation.SUM);
        calculateFields.put(new CursorMatematicHelper.OperationFieldInfo("clear_profit"),
                CursorMatematicHelper.MatematicOperation.SUM);

        HashMap<String, String> results = CursorMatematicHelper.calculate(getActivityToManage().getTableView(), calculateFields);

        String datePeriod = getActivityToManage().getReportDatePeriod();

        // The same period text fills both {date} and {title}.
        tags.put("{date}", datePeriod);
        tags.put("{title}", datePeriod);
        // A column absent from the results puts a null value into its tag.
        tags.put("{total_purchase_sum}", results.get("purchase_sum"));
        tags.put("{total_sale_sum}", results.get("sale_sum"));
        tags.put("{profit_sum}", results.get("profit"));
        tags.put("{charges_sum}", results.get("charge_sum"));
        tags.put("{clear_profit_sum}", results.get("clear_profit"));
        tags.put("{nl}", "\n");

        return tags;
    }

    private String getTableTemplate() {
        HtmlGenerator htmlGenerator = new HtmlGenerator();
        // Uses the same table view as the totals in getHeaderDocumnetInfoTags.
        return htmlGenerator.getHtmmlTableTemplate(getActivityToManage().getTableView());
    }

    @Override
    protected int getSmsTemplateresource() {
        return R.raw.sms_fin_results_template;
    }
}
