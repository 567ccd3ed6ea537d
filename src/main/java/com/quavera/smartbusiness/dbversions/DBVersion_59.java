/*
 * Replaces the column settings table with an empty one built from the current ColumnSettings
 * mapping, so every stored column layout is lost.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.Logger;

public class DBVersion_59 implements DBVersion {

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource) {
        try
        {
            // Passing true makes dropTable ignore errors from the drop itself, such as the table
            // not existing yet, so the create below still runs.
            TableUtils.dropTable(connectionSource, ColumnSettings.class, true);
            TableUtils.createTable(connectionSource, ColumnSettings.class);
        }
        catch (Exception ex)
        {
            // Other failures are logged and not rethrown, so upgrade returns normally even if the
            // table is gone.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
