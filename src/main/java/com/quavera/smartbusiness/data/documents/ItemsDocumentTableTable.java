/*
 * Base row type for a document's item lines, storing an item id, line number, name, price,
 * discounted price, count, factor, sums and discount. Each numeric field has a typed setter and a
 * String setter. The String setters parse through Utils.tryParseLong or tryParseDouble and store 0
 * when parsing yields null. Typed setters for sum, sum without discount and discount round through
 * Utils.getRoundedDecimal, while the String setters and the typed price, discounted price, count
 * and factor setters store values as given. Getters return the boxed field, so an unset column
 * reads as null.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DatabaseField;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.DocumentTableTableBase;
import com.obnoria.erp.helpers.Utils;

public class ItemsDocumentTableTable extends DocumentTableTableBase {

    private static final long serialVersionUID = 1L;

    public final static String NUM = "num";
    public final static String NAME = "name";
    public final static String PRICE = "price";
    public final static String PRICE_DISCOUNT = "price_discount";
    public final static String COUNT = "count";
    public final static String FACTOR = "factor";
    public final static String SUM = "sum";
    public final static String SUM_NO_DISCOUNT = "sum_no_discount";
    public final static String DISCOUNT = "discount";
    public final static String ITEM_ID = "item_id";

    public final static String CUSTOM_PRICE_CODE = "CUSTOM_PRICE_CODE";


    /**
     * uniqueCombo makes ORMLite require the combination of this column and any other uniqueCombo
     * columns in the table to be unique. The item is a plain long, linked to ItemsTable only
     * through ReferenceRelation.
     */
    @DatabaseField(columnName = ITEM_ID, uniqueCombo = true, index = true)
    @ReferenceRelation(referenceTable = ItemsTable.class, resultColumnNamePrefix = "item_")
    private long item_id;

    @DatabaseField
    private Long num;

    @DatabaseField
    private String name;

    @DatabaseField
    private Double price;

    @DatabaseField
    private Double price_discount;

    /**
     * Номенклатура - Количество.
     */
    @DatabaseField
    private Double count;

    @DatabaseField
    private Double factor;

    @DatabaseField
    private Double sum;

    @DatabaseField
    private Double sum_no_discount;

    @DatabaseField
    private Double discount;

    public Long getNum() {
        return num;
    }

    public ItemsDocumentTableTable setNum(long num) {
        this.num = num;
        return this;
    }

    public String getName() {
        return name;
    }

    public ItemsDocumentTableTable setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @return the price
     */
    public Double getPrice() {
        return price;
    }

    /**
     * @param price the price to set
     */
    public ItemsDocumentTableTable setPrice(double price) {
        // Stored unrounded, unlike the typed sum, sum without discount and discount setters.
        this.price = price;
        return this;
    }

    /**
     * Цена со скидкой
     * @return the price_discount
     */
    public Double getPriceDiscount() {
        return price_discount;
    }

    /**
     * Цена со скидкой
     * @param price_discount the price_discount to set
     */
    public ItemsDocumentTableTable setPriceDiscount(double price_discount) {
        this.price_discount = price_discount;
        return this;
    }

    public Double getCount() {
        return count;
    }

    public ItemsDocumentTableTable setCount(double count) {
        this.count = count;
        return this;
    }

    /**
     * When Utils.tryParseLong returns null, num becomes 0 instead of null. Every String setter
     * below follows the same null-to-0 pattern with tryParseDouble.
     */
    public ItemsDocumentTableTable setNum(String num) {
        Long _num = Utils.tryParseLong(num);
        this.num = (_num == null ? 0 : _num);
        return this;
    }

    public ItemsDocumentTableTable setCount(String count) {
        Double _count = Utils.tryParseDouble(count);
        this.count = (_count == null ? 0 : _count);
        return this;
    }

    /**
     * The text setter for the factor column. The typed setter for the same field is setKoef, and
     * both getKoef and isKoefNull read it.
     */
    public ItemsDocumentTableTable setFactor(String data) {
        Double _data = Utils.tryParseDouble(data);
        this.factor = (_data == null ? 0 : _data);
        return this;
    }

    public ItemsDocumentTableTable setSum(String data) {
        Double _data = Utils.tryParseDouble(data);
        this.sum = (_data == null ? 0 : _data);
        return this;
    }

    public ItemsDocumentTableTable setSumNoDiscount(String data) {
        Double _data = Utils.tryParseDouble(data);
        this.sum_no_discount = (_data == null ? 0 : _data);
        return this;
    }

    public ItemsDocumentTableTable setPrice(String data) {
        Double _data = Utils.tryParseDouble(data);
        this.price = (_data == null ? 0 : _data);
        return this;
    }

    public ItemsDocumentTableTable setDiscount(String data) {
        Double _data = Utils.tryParseDouble(data);
        this.discount = (_data == null ? 0 : _data);
        return this;
    }

    public ItemsDocumentTableTable setPriceDiscount(String data) {
        Double _data = Utils.tryParseDouble(data);
        this.price_discount = (_data == null ? 0 : _data);
        return this;
    }

    public Double getKoef() {
        return factor;
    }

    /**
     * Lets callers tell an unset factor apart from a zero one. getKoef returns the boxed value,
     * which can be null, while setFactor(String) turns a null parse into 0, never null.
     */
    public boolean isKoefNull() {
        return  factor == null;
    }

    public ItemsDocumentTableTable setKoef(double factor) {
        this.factor = factor;
        return this;
    }

    public Double getDiscount() {
        return discount;
    }

    /**
     * Rounds before storing, whereas setDiscount(String) stores the parsed value without rounding.
     * The same text therefore can be stored differently depending on which setter receives it.
     */
    public ItemsDocumentTableTable setDiscount(double discount) {
        this.discount = Utils.getRoundedDecimal(discount);
        return this;
    }

    /**
     * May return null, unlike ItemsDocumentTable.getSumNoDiscount, which maps null to 0.
     */
    public Double getSumNoDiscount() {
        return sum_no_discount;
    }

    public ItemsDocumentTableTable setSumNoDiscount(double sum_no_discount) {
        this.sum_no_discount = Utils.getRoundedDecimal(sum_no_discount);
        return this;
    }

    public Double getSum() {
        return sum;
    }

    public ItemsDocumentTableTable setSum(double sum) {
        this.sum = Utils.getRoundedDecimal(sum);
        return this;
    }

    public long getItemId() {
        return item_id;
    }

    public void setItemId(long item_id) {
        this.item_id = item_id;
    }
}
