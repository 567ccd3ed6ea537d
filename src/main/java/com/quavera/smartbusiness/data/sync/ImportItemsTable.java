/*
 * Reuses the ItemsTable column mapping under the separate table ref_import_items, for imported
 * items.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.ItemsTable;

@DatabaseTable(tableName = "ref_import_items")
public class ImportItemsTable extends ItemsTable {
}
