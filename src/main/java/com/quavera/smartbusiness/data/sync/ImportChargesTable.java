/*
 * Reuses the ChargesTable column mapping under the separate table ref_import_charges, which keeps
 * imported charges apart.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.ChargesTable;

@DatabaseTable(tableName = "ref_import_charges")
public class ImportChargesTable extends ChargesTable {
}
