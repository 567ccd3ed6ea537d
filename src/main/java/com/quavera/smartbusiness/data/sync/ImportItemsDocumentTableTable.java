/*
 * Describes one item line of an imported document. A line holds a generated row id, agent code,
 * item code, base document GUID, line number, name, price, discount price, count, factor, sum,
 * discount and sum before discount. No table name is set here; it is mapped through subclasses
 * such as ImportOrdersItemsTable, which adds the document id. Each text setter parses with
 * Utils.tryParseLong or Utils.tryParseDouble and stores 0 when that yields null. The double
 * setters for sum, discount and sum before discount round with Utils.getRoundedDecimal, while
 * their text setters assign the parsed value directly.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.field.DatabaseField;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.Utils;

import java.util.UUID;

public class ImportItemsDocumentTableTable implements EmptyTable {
    private static final long serialVersionUID = 1L;

    /**
     * Set by the database on insert; until the row is saved, getId returns 0.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    protected long _id;

    @DatabaseField(columnName = "agent_code")
    public String agent_code;

    @Override
    public long getId() {
        return _id;
    }

    /**
     * Marked uniqueCombo, so it joins every other uniqueCombo field of the mapped class in one
     * unique constraint. In ImportOrdersItemsTable it is paired with doc_id, so an item code can
     * appear only once per document. The item is referenced by its code, matched against
     * ItemsTable's code column.
     */
    @DatabaseField(index = true, uniqueCombo = true, columnName = "item_id")
    @ReferenceRelation(referenceTable = ItemsTable.class, resultColumnNamePrefix = "item_id",
    		resultColumns = "_id", joinType ="inner join", idReferenceColumnName = "code",
            showOnlyIdWithResultPrefixName = true)
    public String item_id;

    public static final String DOC_ID = "doc_id";
    public static final String PRICE = "price";
    public static final String COUNT = "count";
    public static final String NUM = "num";
    public static final String NAME = "name";
    public static final String ITEM_ID = "item_id";
    public static final String SUM = "sum";
    public static final String DISCOUNT = "discount";
    public static final String SUM_NO_DISCOUNT = "sum_no_discount";
    public static final String PRICE_DISCOUNT = "price_discount";
    public static final String FACTOR = "factor";

    public static final String CUSTOM_PRICE_CODE = "CUSTOM_PRICE_CODE";

    /**
     * Public with no setter, so callers assign it directly.
     */
    @DatabaseField
    public UUID base_doc_guid_id;

    /**
     * Boxed, so getNum returns null until a setNum call stores a value.
     */
    @DatabaseField
    private Long num;

    public Long getNum() {
        return num;
    }

    public ImportItemsDocumentTableTable setNum(long num) {
        this.num = num;
        return this;
    }

    @DatabaseField
    private String name;

    public String getName() {
        return name;
    }

    public ImportItemsDocumentTableTable setName(String name) {
        this.name = name;
        return this;
    }

    @DatabaseField
    private Double price;

    public Double getPrice() {
        return price;
    }

    public ImportItemsDocumentTableTable setPrice(double price) {
        this.price = price;
        return this;
    }

    @DatabaseField
    private Double price_discount;

    public Double getPriceDiscount() {
        return price_discount;
    }

    public ImportItemsDocumentTableTable setPriceDiscount(double price_discount) {
        this.price_discount = price_discount;
        return this;
    }

    @DatabaseField
    private Double count;

    public Double getCount() {
        return count;
    }

    public ImportItemsDocumentTableTable setCount(double count) {
        this.count = count;
        return this;
    }

    /**
     * Parses the line number, storing 0 when Utils.tryParseLong yields null; for example, "3"
     * stores 3L.
     */
    public ImportItemsDocumentTableTable setNum(String num) {
        Long _num = Utils.tryParseLong(num);
        this.num = _num == null ? 0 : _num;
        return this;
    }

    public ImportItemsDocumentTableTable setCount(String count) {
        Double _count = Utils.tryParseDouble(count);
        this.count = _count == null ? 0 : _count;
        return this;
    }

    @DatabaseField
    private Double factor;

    /**
     * Writes the same factor field that getKoef, isKoefNull and setKoef use; after this call
     * isKoefNull is false even for unparsable text, because 0 is stored.
     */
    public ImportItemsDocumentTableTable setFactor(String data) {
        Double _data = Utils.tryParseDouble(data);
        factor = _data == null ? 0 : _data;
        return this;
    }

    @DatabaseField
    private Double sum;

    /**
     * Stores the parsed value as is and does not go through the Utils.getRoundedDecimal call in
     * setSum(double).
     */
    public ImportItemsDocumentTableTable setSum(String data) {
        Double _data = Utils.tryParseDouble(data);
        sum = _data == null ? 0 : _data;
        return this;
    }

    @DatabaseField
    private Double sum_no_discount;

    public ImportItemsDocumentTableTable setSumNoDiscount(String data) {
        Double _data = Utils.tryParseDouble(data);
        sum_no_discount = _data == null ? 0 : _data;
        return this;
    }

    public ImportItemsDocumentTableTable setPrice(String data) {
        Double _data = Utils.tryParseDouble(data);
        price = _data == null ? 0 : _data;
        return this;
    }
    @DatabaseField
    private Double discount;

    public ImportItemsDocumentTableTable setDiscount(String data) {
        Double _data = Utils.tryParseDouble(data);
        discount = _data == null ? 0 : _data;
        return this;
    }

    public ImportItemsDocumentTableTable setPriceDiscount(String data) {
        Double _data = Utils.tryParseDouble(data);
        price_discount = _data == null ? 0 : _data;
        return this;
    }

    public Double getKoef() {
        return factor;
    }

    /**
     * Lets callers tell an unset factor from a stored 0, which getKoef returns as null and 0.0
     * respectively.
     */
    public boolean isKoefNull() {
        return factor == null;
    }

    public ImportItemsDocumentTableTable setKoef(double factor) {
        this.factor = factor;
        return this;
    }

    public Double getDiscount() {
        return discount;
    }

    /**
     * Rounds with Utils.getRoundedDecimal before storing, as setSumNoDiscount(double) and
     * setSum(double) also do; setPrice, setPriceDiscount and setCount store values unchanged.
     */
    public ImportItemsDocumentTableTable setDiscount(double discount) {
        this.discount = Utils.getRoundedDecimal(discount);
        return this;
    }

    public Double getSumNoDiscount() {
        return sum_no_discount;
    }

    public ImportItemsDocumentTableTable setSumNoDiscount(double sum_no_discount) {
        this.sum_no_discount = Utils.getRoundedDecimal(sum_no_discount);
        return this;
    }

    public Double getSum() {
        return sum;
    }

    public ImportItemsDocumentTableTable setSum(double sum) {
        this.sum = Utils.getRoundedDecimal(sum);
        return this;
    }
}
