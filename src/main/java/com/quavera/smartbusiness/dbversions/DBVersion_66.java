/*
 * Adds a bar_code VARCHAR column to the items reference table and to its import counterpart. Each
 * table name comes from the ORM mapping.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.sync.ImportItemsTable;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;

public class DBVersion_66 implements DBVersion {

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ItemsTable.class), "bar_code", "VARCHAR");

            LiteErp.getDbHelper();
            // This add is reached only if the items add did not throw, so the import table never
            // gains the column alone.
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ImportItemsTable.class), "bar_code", "VARCHAR");

        } catch (Exception ex)
        {
            // The failure is logged and swallowed; existing rows are not filled with barcodes in
            // either case.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
