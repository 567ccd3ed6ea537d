/*
 * Maps imported purchase document headers onto doc_import_purchases, adding a stockroom code to
 * the inherited item-document fields.
 */
package com.quavera.smartbusiness.data.sync;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.obnoria.erp.annotations.ReferenceRelation;

@DatabaseTable(tableName = "doc_import_purchases")
public class ImportPurchaseTable extends ImportItemsDocumentTable {
    public static final String STOCKROOM_ID="stockroom_id";
    /**
     * The inner join on StockroomsTable's code means a header whose stockroom code is unknown can
     * drop out of joined results.
     */
    @DatabaseField(columnName=STOCKROOM_ID)
    @ReferenceRelation(referenceTable = StockroomsTable.class,resultColumnNamePrefix = STOCKROOM_ID, resultColumns = BaseColumns._ID, idReferenceColumnName = "code",joinType = "inner join",showOnlyIdWithResultPrefixName=true)
    private String stockroom;

    public String getStockroom() {
        return stockroom;
    }

    public void setStockroom(String stockroom) {
        this.stockroom = stockroom;
    }

}
