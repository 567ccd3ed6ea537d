/*
 * Adds two columns to the orders table: sync_status as Integer and agent_code as VARCHAR. The
 * table name is resolved from the OrdersTable mapping.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.quavera.smartbusiness.data.documents.OrdersTable;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;

public class DBVersion_64 implements DBVersion {

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(OrdersTable.class), "sync_status", "Integer");
            LiteErp.getDbHelper();
            // This add is reached only if the sync_status add did not throw.
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(OrdersTable.class), "agent_code", "VARCHAR");
        } catch (Exception ex)
        {
            // Failures are logged, not rethrown, so the step can finish with either column
            // missing.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
