/*
 * Maps imported currency reference rows onto ref_import_valutas with all of ValutaTable's fields.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.ValutaTable;

@DatabaseTable(tableName="ref_import_valutas")
public class ImportValutasTable extends ValutaTable {
}
