/*
 * Maps imported stockroom reference rows onto ref_import_stockrooms with all of StockroomsTable's
 * fields.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;

@DatabaseTable(tableName ="ref_import_stockrooms")
public class ImportStockroomsTable extends  StockroomsTable {
}
