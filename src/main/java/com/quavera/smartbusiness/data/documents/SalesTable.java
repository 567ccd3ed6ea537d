/*
 * Maps the doc_sales table as an items document that adds a payment type id and a stockroom link.
 * The stockroom is an indexed ORMLite foreign key to ref_stockrooms that is refreshed on load and
 * marked as a register dimension. Its second setter builds a stub stockroom from an id alone.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.PayTypesTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.annotations.RegisterField;

@DatabaseTable(tableName = "doc_sales")
public class SalesTable extends ItemsDocumentTable {
    public static final String STOCKROOM_ID = "stockroom_id";
    public static final String CAT_PRICE = "cat_price";
    public static final String PAYD_STATUS = "payd_status";

    private static final long serialVersionUID = 1L;

    /**
     * Stored as a raw id rather than a foreign object; ReferenceRelation ties it to PayTypesTable
     * for joined results.
     */
    @DatabaseField
    @ReferenceRelation(referenceTable = PayTypesTable.class, resultColumnNamePrefix = "paytape_")
    private long pay_type;

    @DatabaseField(columnName = STOCKROOM_ID, index = true, foreign = true, columnDefinition = "INTEGER REFERENCES ref_stockrooms(_id)", foreignAutoRefresh = true)
    @ReferenceRelation(referenceTable = StockroomsTable.class, resultColumnNamePrefix = "stockroom_")
    @RegisterField(fieldType = RegisterField.FieldTypes.DIMENSION)
    private StockroomsTable stockroom;

    public StockroomsTable getStockroom() {
        return stockroom;
    }

    public void setStockroom(StockroomsTable stockroomsTable) {
        this.stockroom = stockroomsTable;
    }

    /**
     * Creates a new StockroomsTable carrying only the id, which is what goes into stockroom_id;
     * its other fields stay unset in memory.
     */
    public void setStockroom(long id) {
        stockroom = new StockroomsTable();
        stockroom.setId(id);
    }

}
