/*
 * Maps imported sales headers onto doc_import_sales, reusing the purchase header fields, including
 * the stockroom.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "doc_import_sales")
public class ImportSalesTable extends ImportPurchaseTable{
}
