/*
 * Adds an email column, declared with the type name "String", to the counterparts table; the table
 * name comes from the ORM mapping of CounterpartsTable.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;

public class DBVersion_61 implements DBVersion {

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            LiteErp.getDbHelper();
            // Existing counterpart rows are not filled in, so their email stays empty.
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(CounterpartsTable.class), "email", "String");
        } catch (Exception ex)
        {
            // Any failure is logged and swallowed, so the step can end without the column and the
            // caller is not told.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
