/*
 * Builds the email HTML and SMS template choice for item documents (sales, purchases and orders)
 * on top of DocSmsEmailManager. getDocHtml reads a raw HTML template and fills it from one tag map
 * that merges the localized label tags, the value tags, the right-hand note text and the HTML
 * table of document lines. The label tags are merged first, and their method refreshes the model
 * table through updateModelTable before the value tags read sums, counterpart and stockroom.
 * Orders show a delivery label and date where other documents show the stockroom, and they leave
 * the paid fields empty.
 */
package com.quavera.smartbusiness.addons.managers;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ItemsDocument;
import com.quavera.smartbusiness.data.documents.OrderSum;
import com.quavera.smartbusiness.data.documents.OrdersTable;
import com.quavera.smartbusiness.data.documents.PurchasesTable;
import com.quavera.smartbusiness.data.documents.SalesTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.helpers.HtmlGenerator;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

public class ItemsDocSmsEmailManager extends DocSmsEmailManager {

    public ItemsDocSmsEmailManager(DocumentActivity activityToManaged, String emailSettingsKey, String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
    }

    @Override
    public ItemsDocument getActivityToManage() {
        // The cast throws ClassCastException if the manager was built with a DocumentActivity that
        // is not an ItemsDocument.
        return (ItemsDocument) activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        return getActivityToManage().getTable().getCounterpart();
    }

    @Override
    protected String getEmailSubject() {
        final String docName = getActivityToManage().getDocumentDescription();
        return docName;
    }

    @Override
    protected String getDocHtml() {
        final String templateToShow = Utils.readRawTextFile(activityToManaged, R.raw.doc_items_template);
        final HashMap<String, String> tags = new HashMap<String, String>();
        tags.putAll(getHeaderDocumnetTitleTags());
        tags.putAll(getHeaderDocumnetInfoTags());
        // Newlines become <br />, with a blank line ("\n\n") replaced first so it gives a single
        // break: "a\n\nb" becomes "a<br />b". When the text is hidden or empty, &nbsp; fills the
        // cell instead.
        tags.put("{right_data}", getDocEmailSettings().showRightDocText && !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText())
                ? getDocEmailSettings().getRightDocText().replace("\n\n", "<br />").replace("\n", "<br />") : "&nbsp;");
        tags.put("{table_template}", getTableTemplate());
        return Utils.replaceTemplate(templateToShow, tags);
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        // Refreshes the model table before any tag reads from it; getDocHtml relies on this by
        // merging these tags before the value tags.
        getActivityToManage().updateModelTable();
        final HashMap<String, String> tags = new HashMap<String, String>();
        tags.put("{counterpart}", Utils.getLocaleString(R.string.counterpart));
        if(getActivityToManage().getTable() instanceof OrdersTable) {
            tags.put("{stock_room}", Utils.getLocaleString(R.string.delivery));
        } else {
            tags.put("{stock_room}", Utils.getLocaleString(R.string.stockroom));
        }
        tags.put("{amount_sum_w_disc}", Utils.getLocaleString(R.string.items_doc_report_amount_sum_discount));
        tags.put("{amount_sum}", Utils.getLocaleString(R.string.items_doc_report_no_discount));
        tags.put("{discount_sum}", Utils.getLocaleString(R.string.items_doc_report_discount_sun));
        tags.put("{position_count}", Utils.getLocaleString(R.string.items_doc_report_position_count));
        tags.put("{produts_count}", Utils.getLocaleString(R.string.items_doc_report_products_count));
        if(getActivityToManage().getTable() instanceof OrdersTable) {
            // Orders have no paid label.
            tags.put("{paid}", "");
        } else {
            tags.put("{paid}", Utils.getLocaleString(R.string.payd_status));
        }
        tags.put("{nl}", "\n");
        return tags;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        final HashMap<String, String> tags = new HashMap<String, String>();
        final String docDescription = getActivityToManage().getDocumentDescription();
        tags.put("{title}", docDescription);
        tags.put("{doc_name_val}", docDescription);
        tags.put("{shipped}", Utils.getLocaleString(R.string.shipped));
        tags.put("{received}", Utils.getLocaleString(R.string.received));
        // The address and phone are added only when the counterpart asks for them in printed
        // invoices; with no counterpart the value is "".
        if (getActivityToManage().getTable().getCounterpart() != null && getActivityToManage().getTable().getCounterpart().showAddressInInvoicePrintDoc()) {
            tags.put("{counterpart_val}", getActivityToManage().getTable().getCounterpart().getName() + ", " + getActivityToManage().getTable().getCounterpart().address + "<br/>" +
                    Utils.getLocaleString(R.string.phone) + " " + getActivityToManage().getTable().getCounterpart().phone);
        } else {
            tags.put("{counterpart_val}", getActivityToManage().getTable().getCounterpart() != null ? getActivityToManage().getTable().getCounterpart().getName() : "");
        }
        // Purchases and sales take the stockroom name, or "" when none is set; orders fill this
        // same tag below with the delivery date.
        if(getActivityToManage().getTable() instanceof PurchasesTable) {
            tags.put("{stock_room_val}",  ((PurchasesTable)getActivityToManage().getTable()).getStockroom()!=null ? ((PurchasesTable)getActivityToManage().getTable()).getStockroom().getName() : "");
        }
        if(getActivityToManage().getTable() instanceof SalesTable) {
            tags.put("{stock_room_val}",  ((SalesTable)getActivityToManage().getTable()).getStockroom()!=null ? ((SalesTable)getActivityToManage().getTable()).getStockroom().getName() : "");
        }
        tags.put("{amount_sum_w_disc_val}", String.valueOf(getActivityToManage().getTable().getSum()));
        tags.put("{amount_sum_val}", String.valueOf(getActivityToManage().getTable().getSumNoDiscount()));
        tags.put("{discount_sum_val}", String.valueOf(getActivityToManage().getTable().getDiscount()));
        // Position and item counts are computed from the current rows of the items table cursor,
        // not taken from the document table.
        final OrderSum orderSum = getActivityToManage().getModel().calculateSum(getActivityToManage().getItemsTable().getCursor());
        tags.put("{position_count_val}", String.valueOf(orderSum.getPositionCount()));
        tags.put("{produts_count_val}", String.valueOf(orderSum.getItemsCount()));
        if(getActivityToManage().getTable() instanceof OrdersTable) {
            final long deliveryDate = ((OrdersTable)getActivityToManage().getTable()).getDelivery();
            // A delivery date of zero or less is treated as not set and shows as "".
            tags.put("{stock_room_val}",  deliveryDate > 0 ? Utils.getDateString(deliveryDate) : "");
            tags.put("{paid_val}",  "");
        } else {
            // For documents other than orders the paid sum comes from the activity.
            tags.put("{paid_val}", String.valueOf(getActivityToManage().getPaidSum()));
        }
        tags.put("{notes}", getActivityToManage().getTable().getInfo());
        return tags;
    }

    private String getTableTemplate() {
        final ItemsDocument itemsActivity = (ItemsDocument) activityToManaged;
        final HtmlGenerator htmlGenerator = new HtmlGenerator();
        // The document lines are rendered to an HTML table from the activity's items table and
        // placed into the {table_template} tag.
        final String tableTempalte = htmlGenerator.getHtmmlTableTemplate(itemsActivity.getItemsTable());
        return tableTempalte;
    }

    @Override
    protected int getSmsTemplateresource() {
        return R.raw.sms_doc_items_template;
    }
}
