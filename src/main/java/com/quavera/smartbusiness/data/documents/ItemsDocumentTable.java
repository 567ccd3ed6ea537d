/*
 * Base for documents that carry item lines and a counterpart, adding agent and UUID identity, sync
 * and send flags, discounted and undiscounted sums, a price category and a discount. Money setters
 * pass values through Utils.getRoundedDecimal before storing, and getters turn a null column into
 * 0. Setters return this, and setNumber and setDateTime are overridden so that chained calls keep
 * this subclass type.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.AgentGuidDocument;
import com.obnoria.erp.helpers.Utils;

import java.util.UUID;

public class ItemsDocumentTable extends DocumentWithCounterpartTable implements AgentGuidDocument {

    private static final long serialVersionUID = 1L;

    public final static String AGENT_CODE = "agent_code";
    public final static String GUID_ID = "guid_id";
    public final static String SUM = "sum";
    public final static String SUM_NO_DISCOUNT = "sum_no_discount";
    public final static String CAT_PRICE = "cat_price";
    public final static String DISCOUNT = "discount";

    public final static String SYNC_STATUS = "sync_status";
    public static final String SEND_STATUS = "send_status";
    public static final String INFO = "info";

    @DatabaseField(columnName = AGENT_CODE)
    private String agent_code;

    @DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
    protected UUID guid_id;

    /**
     * The database default is 0, and the primitive field also starts at 0. getSyncStatus reports
     * true only for the value 1.
     */
    @DatabaseField(columnName = SYNC_STATUS, defaultValue = "0")
    private int sync_status;

    /**
     * A primitive int with default 0, unlike the nullable send status of the charges document, so
     * getSendStatus never returns null.
     */
    @DatabaseField(columnName = SEND_STATUS, dataType = DataType.INTEGER, defaultValue = "0")
    private int send_status;

    @DatabaseField(columnName = SUM)
    private Double sum;

    @DatabaseField
    private Double sum_no_discount;

    /**
     * Holds a price category id as a plain long rather than a foreign object. ReferenceRelation
     * records that it points at PricesTable and names catprice_ as the prefix for joined columns.
     */
    @DatabaseField(columnName = CAT_PRICE)
    @ReferenceRelation(referenceTable = PricesTable.class, resultColumnNamePrefix = "catprice_")
    private long cat_price;

    @DatabaseField
    private Double discount;

    @DatabaseField()
    private String info;

    @Override
    public UUID getGuid_id() {
        return guid_id;
    }

    @Override
    public ItemsDocumentTable setGuid_id(UUID guid_id) {
        this.guid_id = guid_id;
        return this;
    }

    @Override
    public String getAgentCode() {
        return agent_code;
    }

    @Override
    public void setAgentCode(String agent_code) {
        this.agent_code = agent_code;
    }

    public boolean getSyncStatus() {
        return sync_status == 1;
    }

    public void setSyncStatus(int sync_status) {
        this.sync_status = sync_status;
    }

    /**
     * Narrows the inherited return type by casting the base result, so a chain such as
     * setNumber(...).setSum(...) can go on with this class's methods.
     */
    @Override
    public ItemsDocumentTable setNumber(String number) {
        return (ItemsDocumentTable) super.setNumber(number);
    }

    @Override
    public ItemsDocumentTable setDateTime(long date) {
        return (ItemsDocumentTable) super.setDateTime(date);
    }

    public String getInfo() {
        return info;
    }

    public ItemsDocumentTable setInfo(String info) {
        this.info = info;
        return this;
    }

    public int getSendStatus() {
        return send_status;
    }

    public ItemsDocumentTable setSendStatus(int sendstatus) {
        this.send_status = sendstatus;
        return this;
    }

    /**
     * A null column reads as 0. For example, a document loaded before any sum was written returns
     * 0.0.
     */
    public double getSum() {
        return (sum == null ? 0 :sum);
    }

    /**
     * Rounding happens on write through Utils.getRoundedDecimal, so getSum itself does no rounding
     * and returns the stored value.
     */
    public ItemsDocumentTable setSum(double sum) {
        this.sum = Utils.getRoundedDecimal(sum);
        return this;
    }

    public double getSumNoDiscount() {
        return (sum_no_discount == null ? 0 : sum_no_discount);
    }

    public ItemsDocumentTable setSumNoDiscount(double sum_no_discount) {
        this.sum_no_discount = Utils.getRoundedDecimal(sum_no_discount);
        return this;
    }

    public long getCatPrice() {
        return cat_price;
    }

    public ItemsDocumentTable setCatPrice(long catprice) {
        this.cat_price = catprice;
        return this;
    }

    /**
     * Returns a boxed Double that is never null, since a missing discount becomes 0.0.
     */
    public Double getDiscount() {
        return (discount == null ? 0 : discount);
    }

    public ItemsDocumentTable setDiscount(double discount) {
        this.discount = Utils.getRoundedDecimal(discount);
        return this;
    }
}
