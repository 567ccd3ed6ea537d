/*
 * Recreates the last customer price table and the currency import table as empty tables from their
 * current mappings, which drops their data. In between, it adds currency and base price columns to
 * the price tables and an img_url column to the items tables. Everything runs in one try block, so
 * the first failure skips every later step.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.LastItemCustomerPrice;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.sync.ImportItemsPricesTable;
import com.quavera.smartbusiness.data.sync.ImportItemsTable;
import com.quavera.smartbusiness.data.sync.ImportPricesTable;
import com.quavera.smartbusiness.data.sync.ImportValutasTable;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;

public class DBVersion_67 implements DBVersion {

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource) {
        try
        {
            // Dropping with errors ignored lets the create run even when the table is absent; any
            // stored last prices are lost.
            TableUtils.dropTable(connectionSource, LastItemCustomerPrice.class, true);
            TableUtils.createTable(connectionSource, LastItemCustomerPrice.class);

            LiteErp.getDbHelper();
            // The price reference stores base_valuta as Long, while the import price table below
            // declares it as String.
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PricesTable.class), "base_valuta", "Long");

            LiteErp.getDbHelper();
            // base_price_value is Double in both the reference and the import table, so both
            // accept the same values.
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ItemsPricesTable.class), "base_price_value", "Double");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ImportPricesTable.class), "base_valuta", "String");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ImportItemsPricesTable.class), "base_price_value", "Double");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ItemsTable.class), "img_url", "String");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ImportItemsTable.class), "img_url", "String");

            // The currency import table is rebuilt empty. This is reached only if every column add
            // above succeeded.
            TableUtils.dropTable(connectionSource, ImportValutasTable.class, true);
            TableUtils.createTable(connectionSource, ImportValutasTable.class);

        } catch (Exception ex)
        {
            // Logging is the only handling, so upgrade returns normally even after a partial run.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
