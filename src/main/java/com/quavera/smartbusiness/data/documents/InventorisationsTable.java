/*
 * Maps the doc_inventorisations table, an inventory document with a description, a stockroom,
 * totals of overflow and shortage counts, and a price category id. The stockroom is an indexed
 * foreign key to ref_stockrooms(_id) that is refreshed on load. The price category is a plain long
 * whose link to PricesTable is declared only through ReferenceRelation.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.DocumentTable;

@DatabaseTable(tableName = "doc_inventorisations")
public class InventorisationsTable extends DocumentTable{
    public final static String STOCKROOM_ID = "stockroom_id";
    public final static String CAT_PRICE = "cat_price";
    public static final String TOTAL_ITEMS_SHORTAGE_Count = "total_items_shortage_count";
    public static final String TOTAL_ITEMS_OVERFLOW_Count = "total_items_overflow_count";

    @DatabaseField
    public String description;

    @DatabaseField(columnName = STOCKROOM_ID, index = true, foreign = true, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES ref_stockrooms(_id)")
    @ReferenceRelation(referenceTable = StockroomsTable.class, resultColumnNamePrefix = "stockroom_")
    public StockroomsTable stockroom;

    /**
     * A nullable Double, so a document whose total was never filled keeps null here rather than 0.
     */
    @DatabaseField(columnName = TOTAL_ITEMS_OVERFLOW_Count)
    public Double totalItemsOverFlowCount; //Итог излишков

    @DatabaseField(columnName = TOTAL_ITEMS_SHORTAGE_Count)
    public Double totalItemsShortageCount; //Итог недостач

    /**
     * Private with no accessor in this class, so ORMLite reads and writes it through field access.
     */
    @DatabaseField(columnName = CAT_PRICE)
    @ReferenceRelation(referenceTable = PricesTable.class, resultColumnNamePrefix = "catprice_")
    private long cat_price;
}
