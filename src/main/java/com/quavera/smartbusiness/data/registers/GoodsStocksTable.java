/*
 * Maps the reg_goods_stocks register through ORMLite: each row has two DIMENSION columns, an item
 * and a stockroom, and two RESOURCE columns, a count and a sum. Both foreign keys are required and
 * indexed, and neither auto-refreshes, so a loaded row carries referenced objects with only their
 * ids set. Callers fill a row through the setters before ORMLite writes it.
 */
package com.quavera.smartbusiness.data.registers;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.annotations.RegisterField;
import com.obnoria.erp.data.RegisterTable;

@DatabaseTable(tableName = "reg_goods_stocks")
public class GoodsStocksTable  extends RegisterTable {
    public static final String ITEM_ID = "item_id";
    public static final String STOCKROOM_ID = "stockroom_id";
    public static final String COUNT = "count";
    public static final String SUM = "sum";
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = ITEM_ID, canBeNull = false, columnDefinition = "INTEGER REFERENCES ref_items(_id)", foreign = true, index = true)
    @RegisterField(fieldType = RegisterField.FieldTypes.DIMENSION)
    @ReferenceRelation(referenceTable = ItemsTable.class, resultColumnNamePrefix = "items_")
    private ItemsTable item;

    @DatabaseField(columnName = STOCKROOM_ID, canBeNull = false, columnDefinition = "INTEGER REFERENCES ref_stockrooms(_id)", foreign = true, index = true)
    @RegisterField(fieldType = RegisterField.FieldTypes.DIMENSION)
    @ReferenceRelation(referenceTable = StockroomsTable.class, resultColumnNamePrefix = "stockroom_")
    private StockroomsTable stockroom;

    /**
     * Primitive double, so count and sum both default to 0.0 when not set.
     */
    @DatabaseField(columnName = COUNT)
    @RegisterField(fieldType = RegisterField.FieldTypes.RESOURCE)
    private double count;

    @DatabaseField(columnName = SUM)
    @RegisterField(fieldType = RegisterField.FieldTypes.RESOURCE)
    private double sum;

    /**
     * Returns whatever ItemsTable was set or loaded; after a read, only its id is filled.
     */
    public ItemsTable getItem() {
        return item;
    }

    public void setItem(ItemsTable item) {
        this.item = item;
    }

    /**
     * Builds a new ItemsTable that holds only the id, which is all ORMLite needs to write the
     * item_id column; any item object set before is replaced.
     */
    public void setItem(long itemId) {
        this.item = new ItemsTable();
        this.item.setId(itemId);
    }

    public StockroomsTable getStockroom() {
        return stockroom;
    }

    public void setStockroom(StockroomsTable stockroom) {
        this.stockroom = stockroom;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }
}
