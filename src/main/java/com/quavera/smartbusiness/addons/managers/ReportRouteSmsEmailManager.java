/*
 * Produces the email and SMS content for the routes details report. Both SMS and email settings
 * default to sending to the default address, and the subject is a localized string. getDocHtml
 * fills the routes_report_email_template raw template with the report summary, a newline tag, the
 * right-side text, the title and the HTML of the report's table view.
 */
package com.quavera.smartbusiness.addons.managers;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.reports.RoutesDetailsReport;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.EmailDocumentSettings.SendActionsType;
import com.quavera.smartbusiness.settings.SmsDocumentSettings;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.helpers.HtmlGenerator;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

public class ReportRouteSmsEmailManager extends DocSmsEmailManager {   

    public ReportRouteSmsEmailManager(MetadataBaseActivity activityToManaged, 
                                      String emailSettingsKey,
                                      String smsSettingsKey) {        
        super(activityToManaged, emailSettingsKey, smsSettingsKey);               
    }   

    @Override
    public RoutesDetailsReport getActivityToManage() {
        // The cast assumes the managed activity is a RoutesDetailsReport; any other type throws
        // ClassCastException.
        return (RoutesDetailsReport)activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        // The report has no counterpart, which is why both defaults below send to the default
        // address.
        return null;
    }

    @Override
    protected String getEmailSubject() {
        return Utils.getLocaleString(R.string.route_report_subject);
    }

    @Override
    protected void defaultInitializeSmsSettings(SmsDocumentSettings settings) {
        // SMS settings reuse the email SendActionsType enum for their action.
        settings.sendActionType = SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected void defaultInitializeEmailSettings(EmailDocumentSettings settings) {
        settings.sendActionType = SendActionsType.SendToDefaultEmail;
    }

    @Override
    protected String getDocHtml() {
        String templateToShow = Utils.readRawTextFile(activityToManaged,
                R.raw.routes_report_email_template);

        HashMap<String, String> tags = new HashMap<>();

        tags.putAll(getHeaderDocumnetInfoTags()); 
        // Both maps are merged into one. A later put with the same key replaces an earlier one, so
        // the explicit {title} put below wins over any same key from these maps.
        tags.putAll(getHeaderDocumnetTitleTags());
        
        // Same newline-to-break handling as other managers; "&nbsp;" stands in when the right text
        // is off or empty.
        tags.put("{right_data}", getDocEmailSettings().showRightDocText &&
                !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText()) ?
                getDocEmailSettings().getRightDocText()
                        .replace("\n\n", "<br />")
                        .replace("\n", "<br />") :
                "&nbsp;");

        tags.put("{title}", getEmailSubject());

        HtmlGenerator htmlGenerator = new HtmlGenerator();
        tags.put("{table_template}", htmlGenerator.getHtmmlTableTemplate(getActivityToManage().getTableView()));

        return Utils.replaceTemplate(templateToShow, tags);
    }


    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        HashMap<String, String> tags = new HashMap<>();   
        // {all_summary} is the summary text the report activity returns at the time of the call.
        tags.put("{all_summary}", getActivityToManage().getReportInfo()); 
        
        return tags;
    }

    @Override
    protected int getSmsTemplateresource() {
        // This manager names its SMS template resource, unlike reference-table managers that
        // return 0.
        return R.raw.sms_route_report_template;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        HashMap<String, String> tags = new HashMap<>();  
        // {nl} maps to a real newline, so the template can mark line breaks with a tag.
        tags.put("{nl}", "\n"); 
        
        return tags;
    }    
}
