/*
 * Builds and sends an HTML email export of a screen that shows a reference table. The one-argument
 * sendEmailMessage reads the email settings. In counterpart or both-address mode it first asks the
 * user to pick a record from the counterparts reference; otherwise it goes straight to the
 * two-argument overload. That overload shows a progress dialog and fills an ACTION_SEND intent on
 * a worker thread with recipients, subject, text and an HTML file produced by getDocHtml. A
 * Handler then dismisses the dialog and opens the chooser. getDocHtml fills the ref_items_template
 * raw template from the header tags, the right-side text and the HTML of the activity's table
 * view.
 */
package com.quavera.smartbusiness.addons.managers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.EmailDocumentSettings.SendActionsType;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.activities.MetadataWithTableViewActivity;
import com.obnoria.erp.activities.TableActivityListener;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.HtmlGenerator;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

public class ReferenceWithTableSmsEmailManager extends DocSmsEmailManager {

    public static final String SELECT_COUNTERPART_FOR_EMAIL = "SELECT_COUNTERPART_FOR_EMAIL";

    public ReferenceWithTableSmsEmailManager(MetadataBaseActivity activityToManaged,
                                             String emailSettingsKey,
                                             String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
    }

    @Override
    public EmailDocumentSettings getDocEmailSettings() {
        // The settings instance is fetched on every call. A null bodyTemplate is taken to mean
        // unset settings, so the body becomes empty and the action becomes SendToCounterpartEmail.
        // A non-null body leaves whatever action is stored.
        EmailDocumentSettings emailDocSettings = (EmailDocumentSettings) LiteErp.getConfiguration().getSettingsManager().
                getSettingsInstance(getEmailSetingKey());
        if (emailDocSettings.bodyTemplate == null) {
            emailDocSettings.bodyTemplate = "";
            emailDocSettings.sendActionType = SendActionsType.SendToCounterpartEmail;
        }
        return emailDocSettings;
    }

    @Override
    public MetadataWithTableViewActivity getActivityToManage() {
        // The cast assumes the managed activity is a MetadataWithTableViewActivity; any other
        // activity type throws ClassCastException here.
        return (MetadataWithTableViewActivity) activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        // There is no fixed counterpart; the recipient is picked at send time in sendEmailMessage
        // instead.
        return null;
    }

    @Override
    public void sendEmailMessage(final String fileName) {
        // Counterpart and both-address modes need a counterpart address, so a reference picker
        // runs first. Every other mode passes an empty counterpart address. On both paths the file
        // name handed to the overload is the metadata presentation.
        if (getDocEmailSettings().sendActionType == SendActionsType.SendToCounterpartEmail ||
                getDocEmailSettings().sendActionType == SendActionsType.SendToBothEmail) {

            getActivityToManage().selectFromReference(
                    null, MetadataHelper.getReference("counterparts"), new TableActivityListener() {
                        @Override
                        public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
                            // A cancelled pick (null record) and a counterpart whose email is null
                            // both become an empty string, so sending still goes ahead.
                            String email = "";
                            if (selectedRecord != null) {
                                email = ((CounterpartsTable) selectedRecord).email;
                            }

                            sendEmailMessage(getActivityToManage().getMetadata().getPresentation(),
                                    email == null ? "" : email);
                        }
                    });
        } else {
            sendEmailMessage(getActivityToManage().getMetadata().getPresentation(), "");
        }
    }

    public void sendEmailMessage(final String fileName, final String counterPartemail) {
        // The dialog is shown on the calling thread before the worker starts, and its message text
        // is forced to white.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivityToManage(), "",
                Utils.getLocaleString(R.string.process));
        ((TextView)progressDialog.findViewById(android.R.id.message)).setTextColor(Color.WHITE);
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        // The Handler is bound to the calling thread's looper, so handleMessage runs there. It
        // opens the chooser only after the worker has finished filling the shared intent.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                activityToManaged.startActivity(Intent.createChooser(intent, "Send email..."));
            }
        };

        // HTML building and file writing run off the calling thread. The intent is the only object
        // shared with the handler, and it is complete before sendEmptyMessage is posted.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Recipients follow the action type. For example, SendToBothEmail with counterpart
                // "a@x" and an unset default gives {"a@x", ""}. An action type matching none of
                // the three checks keeps the single empty address.
                String[] emailsToSend = new String[]{""};
                String defaultEmail = Utils.isNullOrEmpty(getDocEmailSettings().defaultEmailAddress) ? "" :
                        getDocEmailSettings().defaultEmailAddress;
                if (getDocEmailSettings().sendActionType == SendActionsType.SendToBothEmail) {
                    emailsToSend = new String[]{counterPartemail, defaultEmail};
                }
                if (getDocEmailSettings().sendActionType == SendActionsType.SendToCounterpartEmail) {
                    emailsToSend = new String[]{counterPartemail};
                }
                if (getDocEmailSettings().sendActionType == SendActionsType.SendToDefaultEmail) {
                    emailsToSend = new String[]{defaultEmail};
                }

                String reportInfo = getDocHtml();

                intent.setType("text/plain");

                intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailsToSend);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getEmailSubject());
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getEmailText());

                if (SbLiteErp.getConfiguration().getAppFolder().exists()) {
                    String fileUrl = SbLiteErp.getConfiguration().getAppFolder().getAbsolutePath() + "/" +
                            fileName + ".html";
                    Uri uri = Uri.parse("file://" + fileUrl);
                    Utils.writeToFile(reportInfo, fileUrl, "utf-8");
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                }


                // Completion is signalled whether or not a file was attached, so the dialog is
                // always dismissed.
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    @Override
    protected String getEmailSubject() {
        // The subject is the metadata presentation, the same text used for {title} and for the
        // attachment file name.
        return getActivityToManage().getMetadata().getPresentation();
    }

    @Override
    protected String getDocHtml() {
        // The tag map below supplies {title}, {header_text}, {right_data} and {table_template},
        // and replaceTemplate substitutes them into the raw template.
        String templateToShow = Utils.readRawTextFile(activityToManaged,
                R.raw.ref_items_template);

        HashMap<String, String> tags = new HashMap<>();

        tags.putAll(getHeaderDocumnetInfoTags());
        // Right-side text is shown only when enabled and non-empty; "\n\n" is replaced first so a
        // blank line becomes a single break, e.g. "a\n\nb" -> "a<br />b". "&nbsp;" keeps the cell
        // from collapsing when empty.
        tags.put("{right_data}", getDocEmailSettings().showRightDocText &&
                !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText()) ?
                getDocEmailSettings().getRightDocText()
                        .replace("\n\n", "<br />")
                        .replace("\n", "<br />") :
                "&nbsp;");

        tags.put("{table_template}", getTableTemplate());

        return Utils.replaceTemplate(templateToShow, tags);
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        // This returns an empty map; getDocHtml here merges only the info tags, not title tags.
        HashMap<String, String> tags = new HashMap<>();
        return tags;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        HashMap<String, String> tags = new HashMap<>();

        tags.put("{title}", getActivityToManage().getMetadata().getPresentation());
        // {header_text} is the raw bodyTemplate, which is empty after the null default in
        // getDocEmailSettings.
        tags.put("{header_text}", getDocEmailSettings().bodyTemplate);


        return tags;
    }

    private String getTableTemplate() {
        // Converts the activity's table view into an HTML table string.
        String tableTemplate = new HtmlGenerator().getHtmmlTableTemplate(getActivityToManage().getTableView());

        return tableTemplate;
    }

    @Override
    protected int getSmsTemplateresource() {
        // 0 is not a valid Android resource id, so this manager supplies no SMS template.
        return 0;
    }
}
