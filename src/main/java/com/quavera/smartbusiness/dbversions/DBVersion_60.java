/*
 * Recreates the purchases table from the current PurchasesTable mapping, which discards every
 * stored purchase row instead of migrating it.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavera.smartbusiness.data.documents.PurchasesTable;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.Logger;

public class DBVersion_60 implements DBVersion {

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource) {
        try{
            // recreate table Purchases
            TableUtils.dropTable(connectionSource, PurchasesTable.class, true);
            TableUtils.createTable(connectionSource, PurchasesTable.class);
        } catch (Exception ex)
        {
            // The exception is only logged. If the drop succeeded and the create failed, upgrade
            // still returns normally with no purchases table.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
