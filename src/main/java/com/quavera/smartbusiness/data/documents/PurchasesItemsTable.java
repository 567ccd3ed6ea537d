/*
 * Maps the doc_purchases_items table, taking all columns and behaviour unchanged from
 * ItemsDocumentTableTable.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "doc_purchases_items")
public class PurchasesItemsTable extends ItemsDocumentTableTable {
    private static final long serialVersionUID = 1L;
}
