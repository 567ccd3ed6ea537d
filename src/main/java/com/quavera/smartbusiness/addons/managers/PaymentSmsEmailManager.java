/*
 * Builds the email subject, HTML document and tag values for a payment document screen.
 * getHeaderDocumnetInfoTags first updates the screen's model table, then reads the title,
 * counterpart, base document, amount and notes from it. getHeaderDocumnetTitleTags supplies the
 * localized labels. getDocHtml merges both maps with the right-hand note into the raw payment
 * template. The counterpart used for sending comes from the payment table, so it follows whatever
 * counterpart the document holds.
 */
package com.quavera.smartbusiness.addons.managers;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.PaymentDocument;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

import static com.obnoria.erp.helpers.Utils.getLocaleString;
import static com.obnoria.erp.helpers.Utils.getStringResourceTextByResourceName;
import static com.obnoria.erp.helpers.Utils.readRawTextFile;
import static com.obnoria.erp.helpers.Utils.replaceTemplate;

public class PaymentSmsEmailManager extends DocSmsEmailManager {
    public PaymentSmsEmailManager(DocumentActivity activityToManaged, String emailSettingsKey, String smsSettingsKey) {
        super(activityToManaged, emailSettingsKey, smsSettingsKey);
    }

    @Override
    public PaymentDocument getActivityToManage() {
        return (PaymentDocument) activityToManaged;
    }

    @Override
    protected CounterpartsTable getCounterpart() {
        return getActivityToManage().getTable().getCounterpart();
    }

    @Override
    protected String getEmailSubject() {
        return getActivityToManage().getDocumentInfo();
    }

    @Override
    protected String getDocHtml() {
        String templateToShow = readRawTextFile(activityToManaged, R.raw.doc_payment_template);
        HashMap<String, String> tags = new HashMap<String, String>();
        // Info and title tags use different keys, so merging them loses no value before the
        // template is filled.
        tags.putAll(getHeaderDocumnetInfoTags());
        tags.putAll(getHeaderDocumnetTitleTags());
        tags.put("{right_data}", getDocEmailSettings().showRightDocText && !Utils.isNullOrEmpty(getDocEmailSettings().getRightDocText()) ?
                getDocEmailSettings().getRightDocText().replace("\n\n", "<br />").replace("\n", "<br />") : "&nbsp;");
        return replaceTemplate(templateToShow, tags);
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetInfoTags() {
        // This runs before any getter below, so every tag value comes from the table after that
        // update.
        getActivityToManage().updateModelTable();
        HashMap<String, String> tags = new HashMap<>();

        String docInfo = getActivityToManage().getDocumentInfo();
        tags.put("{title}", docInfo);
        tags.put("{doc_name_val}", docInfo);
        // When the counterpart allows its address on printed documents, the cell holds the name,
        // the address, a line break and the phone. Otherwise it holds only the name, or empty text
        // when there is no counterpart.
        if (getActivityToManage().getTable().getCounterpart() != null && getActivityToManage().getTable().getCounterpart().showAddressInInvoicePrintDoc()) {
            tags.put("{counterpart_val}", getActivityToManage().getTable().getCounterpart().getName()+ ", " +
                    getActivityToManage().getTable().getCounterpart().address + "<br/>" + getLocaleString(R.string.phone) + " " +
                    getActivityToManage().getTable().getCounterpart().phone);
        } else {
            tags.put("{counterpart_val}", getActivityToManage().getTable().getCounterpart() != null ?
                    getActivityToManage().getTable().getCounterpart().getName() : "");
        }
        // The base document type is used as a string resource name, so its localized name is
        // shown.
        tags.put("{pay_for_doc_val}", getStringResourceTextByResourceName(getActivityToManage().getTable().getBaseDocType()));
        tags.put("{base_doc_info}", getActivityToManage().getBaseDocumentDescription());
        // The sum is written with String.valueOf and gets no other formatting.
        tags.put("{amount_val}", String.valueOf(getActivityToManage().getTable().getSum()));
        tags.put("{notes}", getActivityToManage().getTable().getInfo());

        return tags;
    }

    @Override
    protected int getSmsTemplateresource() {
        return R.raw.sms_payment_template;
    }

    @Override
    protected HashMap<String, String> getHeaderDocumnetTitleTags() {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("{counterpart}", getLocaleString(R.string.counterpart));
        tags.put("{pay_for_doc}", getLocaleString(R.string.text_payment_base_doc));
        tags.put("{base_doc}", getLocaleString(R.string.doc_base_doc));
        tags.put("{amount}", getLocaleString(R.string.doc_sum));
        // {nl} maps to a newline for any text that uses these title tags.
        tags.put("{nl}", "\n");
        return tags;
    }
}
