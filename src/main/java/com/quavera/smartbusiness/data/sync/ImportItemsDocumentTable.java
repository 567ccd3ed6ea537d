/*
 * Maps an imported document with item lines on top of SavedDocumentTable. It holds a GUID, agent
 * code, counterpart and price category codes, sync and send flags, sum, discount, sum before
 * discount and info. Imported values arrive as text, so the String setters parse them and hand off
 * to the typed setters, which round money amounts with Utils.getRoundedDecimal. The setters
 * declared here return ImportItemsDocumentTable, so a record can be filled in one chain. No table
 * name is set here; ImportOrdersTable supplies one.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.SavedDocumentTable;
import com.obnoria.erp.helpers.Utils;

import java.util.UUID;

public class ImportItemsDocumentTable extends SavedDocumentTable {
    private static final long serialVersionUID = 1L;

    public static final String GUID_ID = "guid_id";
    public static final String COUNTERPART_ID = "counterpart_id";

    @DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
    public UUID guid_id;

    @DatabaseField(columnName = "agent_code")
    public String agent_code;

    /**
     * Stores the counterpart's code as text rather than a foreign id; the annotation declares an
     * inner join that matches it against CounterpartsTable's code column and returns _id.
     */
    @DatabaseField(columnName = COUNTERPART_ID)
    @ReferenceRelation(referenceTable = CounterpartsTable.class, resultColumnNamePrefix = COUNTERPART_ID,
            resultColumns = "_id", joinType ="inner join", idReferenceColumnName = "code",
            showOnlyIdWithResultPrefixName = true)
    public String counterpart_id;

    /**
     * Uses the same pattern for the price category, matching the stored code against PricesTable's
     * code column.
     */
    @DatabaseField(columnName = "cat_price")
    @ReferenceRelation(referenceTable = PricesTable.class, resultColumnNamePrefix = "cat_price",
            resultColumns = "_id", joinType ="inner join", idReferenceColumnName = "code",
            showOnlyIdWithResultPrefixName = true)
    public String cat_price;

    /**
     * Defaults to 1 in the database, unlike the charges document, whose sync_status defaults to 0.
     */
    @DatabaseField(columnName = "sync_status", defaultValue = "1")
    public int sync_status;

    public static final String SUM = "sum";
    public static final String SUM_NO_DISCOUNT = "sum_no_discount";
    public static final String CAT_PRICE = "cat_price";
    public static final String AGENT_CODE = "agent_code";
    public static final String DISCOUNT = "discount";
    public static final String INFO = "info";

    public static final String SEND_STATUS = "send_status";

    /**
     * Turns a text timestamp into a number, using 0 when Utils.tryParseLong yields null. Otherwise
     * the value is unboxed to long and goes to this class's setDateTime(long).
     */
    public ImportItemsDocumentTable setDateTime(String data) {
        Long _data = Utils.tryParseLong(data);
        setDateTime(_data == null ? 0 : _data);
        return this;
    }

    /**
     * Applies the same parse-or-0 rule to the save time before passing it to the inherited
     * setSaveDateTime.
     */
    public ImportItemsDocumentTable setSaveDateTime(String data) {
        Long _data = Utils.tryParseLong(data);
        setSaveDateTime(_data == null ? 0 : _data);
        return this;
    }

    /**
     * Parses text into a double, using 0 on null, then goes through setSum(double), so parsed sums
     * are rounded the same way as typed ones; for example, "12.5" reaches setSum(12.5).
     */
    public ImportItemsDocumentTable setSum(String data) {
        Double _data = Utils.tryParseDouble(data);
        setSum(_data == null ? 0 : _data);
        return this;
    }

    /**
     * Applies the same parse-or-0 rule as setSum(String), and the value is then rounded by
     * setDiscount(double).
     */
    public ImportItemsDocumentTable setDiscount(String data) {
        Double _data = Utils.tryParseDouble(data);
        setDiscount(_data == null ? 0 : _data);
        return this;
    }

    /**
     * Applies the same parse-or-0 rule, and the value is then rounded by setSumNoDiscount(double).
     */
    public ImportItemsDocumentTable setSumNoDiscount(String data) {
        Double _data = Utils.tryParseDouble(data);
        setSumNoDiscount(_data == null ? 0 : _data);
        return this;
    }

    /**
     * Narrows the inherited return type so chained calls keep this class's setters; the cast
     * throws ClassCastException if the inherited setter returns an object of another type.
     */
    @Override
    public ImportItemsDocumentTable setNumber(String number) {
        return (ImportItemsDocumentTable) super.setNumber(number);
    }

    @Override
    public ImportItemsDocumentTable setDateTime(long date) {
        return (ImportItemsDocumentTable) super.setDateTime(date);
    }

    @DatabaseField
    private String info;

    public String getInfo() {
        return info;
    }

    public ImportItemsDocumentTable setInfo(String info) {
        this.info = info;
        return this;
    }

    /**
     * Defaults to 0 in the database, and as a primitive it also reads 0 on a newly built object.
     */
    @DatabaseField(columnName = "send_status", dataType = DataType.INTEGER, defaultValue = "0")
    private int send_status;

    public int getSendStatus() {
        return send_status;
    }

    public ImportItemsDocumentTable setSendStatus(int sendstatus) {
        this.send_status = sendstatus;
        return this;
    }

    @DatabaseField
    private Double sum;

    /**
     * Returns 0 while no sum is stored, so callers never unbox null.
     */
    public double getSum() {
        return sum == null ? 0 : sum;
    }

    public ImportItemsDocumentTable setSum(double sum) {
        this.sum = Utils.getRoundedDecimal(sum);
        return this;
    }

    @DatabaseField
    private Double sum_no_discount;

    public double getSumNoDiscount() {
        return sum_no_discount == null ? 0 : sum_no_discount;
    }

    public ImportItemsDocumentTable setSumNoDiscount(double sum_no_discount) {
        this.sum_no_discount = Utils.getRoundedDecimal(sum_no_discount);
        return this;
    }

    @DatabaseField
    private Double discount;

    /**
     * Returns a boxed Double, unlike getSum, but still gives 0.0 when unset because the
     * conditional produces a double before boxing.
     */
    public Double getDiscount() {
        return discount == null ? 0 : discount;
    }

    public ImportItemsDocumentTable setDiscount(double discount) {
        this.discount = Utils.getRoundedDecimal(discount);
        return this;
    }
}
