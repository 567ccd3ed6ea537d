/*
 * Sends the items reference as an HTML file by email, letting the user pick which prices appear
 * and whether out-of-stock items are hidden. sendEmailMessage(String) may first ask for a
 * counterpart, and then showEmailSettings opens a checkbox dialog. Its callback stores the choices
 * in priceToShow and hideNotInStockItems and calls the two-argument sendEmailMessage. That method
 * chooses recipients, renders getDocHtml, writes the file and fills a send intent on a background
 * thread, then a handler shows the chooser. getTableTemplate reads the stored choices, so they
 * must be set before rendering.
 */
package com.quavera.smartbusiness.addons.managers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.models.ItemsReferenceModel;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.activities.MetadataWithTableViewActivity;
import com.obnoria.erp.activities.TableActivityListener;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.HtmlGenerator;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.adapters.BoolSettingsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.obnoria.erp.helpers.Utils.getLocaleString;
import static com.obnoria.erp.helpers.Utils.isNullOrEmpty;
import static com.obnoria.erp.helpers.Utils.readRawTextFile;
import static com.obnoria.erp.helpers.Utils.replaceTemplate;
import static com.obnoria.erp.helpers.Utils.writeToFile;

public class ItemsRefSmsEmailManager extends DocSmsEmailManager {

    public static final String SELECT_COUNTERPART_FOR_EMAIL = "SELECT_COUNTERPART_FOR_EMAIL";
    /**
     * Holds the keys checked in the dialog. The dialog callback fills it, and getTableTemplate
     * reads it when the table is rendered.
     */
    private List<String> priceToShow = new ArrayList<>();
    private boolean hideNotInStockItems = false ;

    public ItemsRefSmsEmailManager(MetadataBaseActivity activityToManaged, String emailSettingsKey, String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
        priceToShow = new ArrayList<>();
        hideNotInStockItems = false ;
    }

    @Override
    public EmailDocumentSettings getDocEmailSettings() {
        EmailDocumentSettings emailDocSettings = (EmailDocumentSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance(getEmailSetingKey());
        // A null body template is replaced with an empty one, and the action is set to the
        // counterpart's address, which makes sendEmailMessage ask for a counterpart first.
        if(emailDocSettings.bodyTemplate == null) {
            emailDocSettings.bodyTemplate = "";
            emailDocSettings.sendActionType = EmailDocumentSettings.SendActionsType.SendToCounterpartEmail;
        }
        return emailDocSettings;
    }

    @Override
    public MetadataWithTableViewActivity getActivityToManage() {
        return (MetadataWithTableViewActivity) activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        return null;
    }

    private void showEmailSettings(final CounterpartsTable counterpart) {
        Map<String, BoolSettingsItem> settings = new HashMap<>();
        // Besides one entry per price code, the map holds the in-stock switch and a
        // show-all-prices entry, and all of them start unchecked.
        settings.put("in_stock", new BoolSettingsItem(false, getLocaleString(R.string.hide_items_not_in_stock)));
        settings.put("", new BoolSettingsItem(false, getLocaleString(R.string.show_all_prices)));
        // A counterpart with a price category gets an entry under that price's code, labelled as
        // the counterpart's price; the loop below skips that code so the price is listed once.
        if (counterpart != null && counterpart.getCatprice() > 0) {
            settings.put(counterpart.catprice.getCode(),
                    new BoolSettingsItem(false, getLocaleString(R.string.show_counterpart_price) + "(" + counterpart.catprice.getName() + ")"));
        }
        PricesTable[] prices = ((ItemsReferenceModel) getActivityToManage().getModel()).getAllPrices();
        for (PricesTable pricesTable : prices) {
            if(!settings.containsKey(pricesTable.getCode())) {
                settings.put(pricesTable.getCode(), new BoolSettingsItem(false, pricesTable.getName()));
            }
        }

        AlertHelper.showBooleanListDialog(activityToManaged, settings, new AlertHelper.OnBooleanItemsChanged() {
            @Override
            public void onItemsChanged(Map<String, BoolSettingsItem> settings) {
                // The choices are rebuilt on each confirmation, so picks from an earlier send do
                // not carry over.
                ItemsRefSmsEmailManager.this.priceToShow = new ArrayList<String>();
                ItemsRefSmsEmailManager.this.hideNotInStockItems = settings.get("in_stock").getBoolStatus();
                for (String price : settings.keySet()) {
                    if(settings.get(price).getBoolStatus()) {
                        ItemsRefSmsEmailManager.this.priceToShow.add(price);
                    }
                }
                // Without a counterpart the address is empty, so the recipients then depend only
                // on the send action.
                sendemail(counterpart != null ? counterpart.email : "");
            }
        });
    }

    @Override
    public void sendEmailMessage(final String fileName) {

        // Only the counterpart and both-address actions need a counterpart, so any other action
        // goes straight to the dialog.
        if (getDocEmailSettings().sendActionType != EmailDocumentSettings.SendActionsType.SendToCounterpartEmail &&
                getDocEmailSettings().sendActionType != EmailDocumentSettings.SendActionsType.SendToBothEmail) {
            showEmailSettings(null);
        } else {
            getActivityToManage().selectFromReference(null, MetadataHelper.getReference("counterparts"), new TableActivityListener() {
                @Override
                public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
                    // With no selected record the dialog still opens, but with no counterpart
                    // price entry and an empty counterpart address.
                    CounterpartsTable table = selectedRecord != null ? (CounterpartsTable) selectedRecord : null;
                    showEmailSettings(table);
                }
            });
        }
    }

    private void sendemail(String email) {
        // The screen's presentation name becomes the file name, and a null address becomes an
        // empty string.
        sendEmailMessage(getActivityToManage().getMetadata().getPresentation(), email == null ? "" : email);
    }

    public void sendEmailMessage(final String fileName, final String counterPartemail) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivityToManage(), "", getLocaleString(R.string.process));
        ((TextView) progressDialog.findViewById(android.R.id.message)).setTextColor(Color.WHITE);
        final Intent intent = new Intent(Intent.ACTION_SEND);

        // The handler is created on the calling thread, so handleMessage runs there once the
        // background work signals; it closes the progress dialog and opens the chooser.
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                activityToManaged.startActivity(Intent.createChooser(intent, "Send email..."));
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The list starts as one empty address, and a matching action below replaces it.
                // For example, SendToBothEmail gives the counterpart address followed by the
                // default address. Any other action keeps the single empty entry.
                String[] emailsToSend = new String[]{""};
                String s = Utils.isNullOrEmpty(getDocEmailSettings().defaultEmailAddress) ? "" : getDocEmailSettings().defaultEmailAddress;

                if (getDocEmailSettings().sendActionType ==
                        EmailDocumentSettings.SendActionsType.SendToBothEmail) {
                    emailsToSend = new String[]{counterPartemail, s};
                }
                if (getDocEmailSettings().sendActionType ==
                        EmailDocumentSettings.SendActionsType.SendToCounterpartEmail) {
                    emailsToSend = new String[]{counterPartemail};
                }
                if (getDocEmailSettings().sendActionType ==
                        EmailDocumentSettings.SendActionsType.SendToDefaultEmail) {
                    emailsToSend = new String[]{s};
                }

                // Rendering here runs getTableTemplate, so the HTML uses the price and stock
                // choices set by the dialog callback.
                String reportInfo = getDocHtml();
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, emailsToSend);
                intent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject());
                intent.putExtra(Intent.EXTRA_TEXT, getEmailText());
                // The file is written and attached only when the app folder exists. Otherwise the
                // intent carries just the recipients, subject and text.
                if (SbLiteErp.getConfiguration().getAppFolder().exists()) {
                    String fileUrl = SbLiteErp.getConfiguration().getAppFolder().getAbsolutePath() + "/" + fileName + ".html";
                    Uri uri = Uri.parse("file://" + fileUrl);
                    writeToFile(reportInfo, fileUrl, "utf-8");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                }
                // The handler is signalled only after every extra has been put on the intent.
                handler.sendEmptyMessage(0);

            }
        };
        thread.start();
    }

    @Override
    protected String getEmailSubject() {
        return getActivityToManage().getMetadata().getPresentation();
    }

    @Override
    protected String getDocHtml() {
        String templateToShow = readRawTextFile(activityToManaged, R.raw.ref_items_template);
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.putAll(getHeaderDocumnetInfoTags());
        tags.put("{right_data}", getDocEmailSettings().showRightDocText && !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText())
                ? getDocEmailSettings().getRightDocText().replace("\n\n", "<br />").replace("\n", "<br />")
                : "&nbsp;");
        tags.put("{table_template}", getTableTemplate());

        return replaceTemplate(templateToShow, tags);
    }


    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        HashMap<String, String> tags = new HashMap<>();
        return tags;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        HashMap<String, String> tags = new HashMap<>();

        tags.put("{title}", getActivityToManage().getMetadata().getPresentation());
        // The email settings' body template fills the header text of the HTML.
        tags.put("{header_text}", getDocEmailSettings().bodyTemplate);

        return tags;
    }

    private String getTableTemplate() {
        PricesTable[] prices = ((ItemsReferenceModel) getActivityToManage().getModel()).getAllPrices();
        final List<String> exceptPrices = new ArrayList<>();
        // Unless show-all was checked, the name of each price whose code was not picked goes into
        // the list passed to the generator. For example, with prices coded 1 and 2 and only 2
        // checked, the list holds price 1's name. With show-all checked, the list stays empty.
        if(!priceToShow.contains("")) {
            for (PricesTable price : prices) {
                if (!priceToShow.contains(price.getCode())) {
                    exceptPrices.add(price.getName());
                }
            }
        }
        HtmlGenerator htmlGen = new HtmlGenerator().setCreateTemplateFieldListener(new HtmlGenerator.TemplateCreateListener() {
            @Override
            public String onCretaeFieldTemplate(Cursor rowCursor, ColumnSettings column, String fieldValue) {
                // A name cell links to the row's img_url when that column is found and holds text;
                // every other cell gets null.
                if ("name".equals(column.getColumnName())) {
                    int imgIdx = rowCursor.getColumnIndex("img_url");
                    if (imgIdx > 0) {
                        String imgUrl = rowCursor.getString(imgIdx);
                        if (!isNullOrEmpty(imgUrl)) {
                            return "<a href='{img_url}'>{val}</a>".replace("{val}", fieldValue).replace("{img_url}", imgUrl);
                        }
                    }
                }
                return null;
            }

            @Override
            public boolean onCreatedRowTemplate(StringBuilder container, Cursor cursor, List<ColumnSettings> columnsList) {
                Integer cIdx =  cursor.getColumnIndex("rest_count");
                // Returns true only when hiding is on, a rest_count column is found, and that
                // row's value is zero or below.
                return hideNotInStockItems && cIdx >0 && cursor.getDouble(cIdx) <= 0d;
            }
        });
        return htmlGen.getHtmmlTableTemplate(exceptPrices, getActivityToManage().getTableView());
    }

    @Override
    protected int getSmsTemplateresource() {
        // No SMS template resource is given for the items reference.
        return 0;
    }

}
