/*
 * Maps an imported item price row to ref_import_items_prices. Each row is keyed by a generated _id
 * and holds an item id, a price id, a base price and a price value. A caption field is kept only
 * in memory for display.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.SetFieldCustomValue;

@DatabaseTable(tableName = "ref_import_items_prices")
public class ImportItemsPricesTable implements EmptyTable, SetFieldCustomValue {
    private static final long serialVersionUID = 1L;

    @Override
    public void setFieldCustomValue(String fieldName, String value) {
    }

    @DatabaseField(generatedId = true, columnName = "_id")
    protected long _id;

    public static final String ITEM_ID = "item_id";
    public static final String PRICE_ID = "price_id";

    @DatabaseField(columnName="base_price_value")
    public Double basePriceValue;
    public static final String BASE_PRICE_VALUE = "base_price_value";
    public Double getBasePriceValue() { return basePriceValue; }
    public void setBasePriceValue(Double basePriceValue) { this.basePriceValue = basePriceValue; }

    @DatabaseField(columnName = "price_value")
    @UIHint(hintId = 6, hintView = "DoubleText_Edit")
    public Double priceValue;
    public static final String PRICE_VALUE = "price_value";
    public Double getPriceValue() { return priceValue; }
    public void setPriceValue(Double priceValue) { this.priceValue = priceValue; }
    /**
     * Both overloads write the same field: a primitive argument selects this one, while a Double
     * argument, including null, selects the boxed one.
     */
    public void setPriceValue(double priceValue) { this.priceValue = priceValue; }

    @UIHint(hintId = 5, hintView = "Text_View")
    public String priceСaption;
    public String getPriceСaption() { return priceСaption; }
    public void setPriceСaption(String priceСaption) { this.priceСaption = priceСaption; }

    @Override
    public long getId() {
        return _id;
    }

    /**
     * The column is item_id while the field and its accessors use the name item; as a primitive
     * long it is stored as 0 when never set.
     */
    @DatabaseField(columnName = "item_id")
    private long item;

    public long getItem() {
        return item;
    }

    public void setItem(long item) {
        this.item = item;
    }

    /**
     * Holds the price_id column value; getPrice and setPrice read and write this id, not a price
     * amount.
     */
    @DatabaseField(columnName = "price_id")
    protected long price;

    public long getPrice() {
        return price;
    }

    public void setPrice(long priceId) {
        this.price = priceId;
    }
}
