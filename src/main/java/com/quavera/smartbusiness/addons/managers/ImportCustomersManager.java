/*
 * Turns parsed CSV rows into ImportCounterpartsTable staging rows for the counterparts table,
 * within the ImportManager import flow. Each row's text columns are copied as read, the group is
 * parsed as an integer, and the price column is resolved by code against a lazily loaded map of
 * all PricesTable rows.
 */
package com.quavera.smartbusiness.addons.managers;

import android.content.Context;

import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.sync.ImportCounterpartsTable;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.sql.SQLException;
import java.util.HashMap;

public class ImportCustomersManager extends ImportManager {

    /**
     * Price reference rows keyed by code, filled on first use by getPrices.
     */
    protected HashMap<String, PricesTable> _prices;

    public ImportCustomersManager(Context context,
                                  String csvContent,
                                  SyncXmlImportBaseModel.ImportActionType actionType)
    {
        super(context, csvContent, actionType);
    }

    @Override
    protected Class<? extends EmptyTable> getImportSrcTable() {
        return ImportCounterpartsTable.class;
    }

    @Override
    protected String getDestinationTableName() {
        LiteErp.getDbHelper();
        return LiteErpOrmHelper.getTableName(CounterpartsTable.class);
    }

    @Override
    protected EmptyTable getItem(String[] fields) {
        ImportCounterpartsTable itemToReturn = new ImportCounterpartsTable();
        itemToReturn.setCode(getDataFromFields(fields, "code"));
        itemToReturn.setParent(getDataFromFields(fields, "parent"));
        itemToReturn.setName(getDataFromFields(fields, "name"));
        // A group that does not parse, e.g. abc or an empty cell, is stored as 0.
        Integer group = Utils.tryParseInteger(getDataFromFields(fields, "group"));
        itemToReturn.setGroup(group != null ? group : 0);
        itemToReturn.email = getDataFromFields(fields, "email");
        itemToReturn.phone = getDataFromFields(fields, "phone");
        itemToReturn.address = getDataFromFields(fields, "address");

        // An unknown or missing price code falls back to price id 1.
        PricesTable catprice = getPrices().get(getDataFromFields(fields, "price"));
        itemToReturn.catprice = catprice != null ? catprice.getId() : 1L;
        return itemToReturn;
    }

    protected HashMap<String, PricesTable> getPrices() {
        // The cached map is reused only when it is non-empty, so an empty prices table is queried
        // again on every call.
        if (_prices != null && _prices.size() > 0)
            return _prices;
        EmptyTableDao priceDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(PricesTable.class);
        try {
            _prices = new HashMap<>();
            // Rows sharing a code overwrite each other, and the last one read wins.
            for (PricesTable pricesTable : priceDao.getDao().queryBuilder().query().toArray(new PricesTable[0])) {
                _prices.put(pricesTable.getCode(), pricesTable);
            }
        } catch (SQLException e) {
            // On a query error the message is written to the import journal without a newline, and
            // the map, possibly partial or empty, is still returned.
            outPutJournal.append(e.getMessage());
        }
        return _prices;
    }

    @Override
    protected String[] getFieldsToCheck() {
        // The price column is read by getItem but is not among the columns listed here.
        return new String[] { "code",
                "name",
                "parent",
                "group",
                "email",
                "phone",
                "address"
        };
    }
}
