/*
 * Database upgrade step that adds three TYPES_OF_PRICES dictionary entries and a
 * show_address_in_invoice Integer column on the counterparts table. The two changes sit in
 * separate try blocks, so a failure in one does not stop the other.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.DictionaryValuesTable;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;

public class DBVersion_68 implements DBVersion {

    @Override
    public void upgrade(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The DAO writes through the ORM connection source, while the column change below uses
            // the raw SQLiteDatabase handle.
            Dao<DictionaryValuesTable, Long> dictionaryDao = DaoManager.createDao(connectionSource, DictionaryValuesTable.class);

            //prices types settings
            DictionaryValuesTable newPriceType = new DictionaryValuesTable("TYPES_OF_PRICES", "ALL_PRICE", Utils.getLocaleString(R.string.for_all_price_types));
            // Each create inserts a new row, and the three entries differ only in their code and
            // localized label.
            dictionaryDao.create(newPriceType);

            newPriceType = new DictionaryValuesTable("TYPES_OF_PRICES", "ONLY_PRICE", Utils.getLocaleString(R.string.for_price_only));
            dictionaryDao.create(newPriceType);

            newPriceType = new DictionaryValuesTable("TYPES_OF_PRICES", "ONLY_BASE_PRICE", Utils.getLocaleString(R.string.for_base_price_only));
            dictionaryDao.create(newPriceType);

        }
        catch(Exception ex){
            // The error is only logged and upgrade returns normally, so the caller cannot tell
            // that the entries were not added.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }

        // Kept in its own try so the column is still added when seeding the dictionary entries
        // fails.
        try{
            LiteErp.getDbHelper();
            //add counterpart table field
            SQLiteHelper.addColumnToTable(database, LiteErpOrmHelper.getTableName(CounterpartsTable.class), "show_address_in_invoice", "Integer");
        }
        catch(Exception ex){
            // As above, a failure is logged and swallowed rather than rethrown.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }

    }
}
