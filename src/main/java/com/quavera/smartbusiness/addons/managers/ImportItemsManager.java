/*
 * Imports items from CSV into the ImportItemsTable staging table and, for each row, one
 * ImportItemsPricesTable row per price column, then moves both into the real tables through the
 * ImportManager flow. Header columns named price_<code> and valutaprice_<code> are recorded by
 * code as columns are indexed. During validation those codes are checked against the PricesTable
 * reference, and each row's prices are built from them. Item prices are merged by two raw SQL
 * scripts, loaded when the manager is constructed and chosen by the import action type.
 */
package com.quavera.smartbusiness.addons.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.sync.ImportItemsPricesTable;
import com.quavera.smartbusiness.data.sync.ImportItemsTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportItemsManager extends ImportManager {

    /**
     * Price reference rows keyed by code, loaded on first use.
     */
    protected HashMap<String, PricesTable> _prices;

    /**
     * Both scripts are read from raw resources through the current LiteERPActivity when the object
     * is created, not when they run.
     */
    protected String updateItemsPricesSql = Utils.readRawTextFile(LiteERPActivity.getActivity(),
                                                                       R.raw.sql_import_item_prices_update);
    protected String insertItemsPricesSql2 = Utils.readRawTextFile(LiteERPActivity.getActivity(),
                                                                        R.raw.sql_import_items_prices_insert2);
    /**
     * DAO for the staging price rows, obtained once per manager.
     */
    protected Dao<EmptyTable, Long> itemPriceDao =
            LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ImportItemsPricesTable.class).getDao();
    /**
     * Column position of each price_ column, keyed by the code left after removePrefix strips the
     * prefix.
     */
    protected HashMap<String, Integer> priceFieldsPositions = new HashMap<>();
    /**
     * Same for valutaprice_ columns; a code present in both maps pairs a price with its base
     * price.
     */
    protected HashMap<String, Integer> basePriceFieldsPositions = new HashMap<>();

    public ImportItemsManager(Context context,
                              String csvContent,
                              SyncXmlImportBaseModel.ImportActionType actionType) {
        super(context, csvContent, actionType);
    }

    @Override
    protected Class<? extends EmptyTable> getImportSrcTable() {
        return ImportItemsTable.class;
    }

    @Override
    protected String getDestinationTableName() {
        LiteErp.getDbHelper();
        return LiteErpOrmHelper.getTableName(ItemsTable.class);
    }

    @Override
    protected void clearDb() {
        try {
            super.clearDb();
            LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ImportItemsPricesTable.class).getDao().deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.exception("when_clear_import_db", e);
        }
    }

    @Override
    protected void importDataFromTablesAdditionalSql(SQLiteDatabase db) {
        // UpdateAndInsert runs both scripts, updating existing item prices before inserting new
        // ones; Update runs only the first script and Insert only the second.
        if (actionType == SyncXmlImportBaseModel.ImportActionType.Update || actionType == SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert)
            db.execSQL(updateItemsPricesSql);

        if (actionType == SyncXmlImportBaseModel.ImportActionType.Insert || actionType == SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert)
            db.execSQL(insertItemsPricesSql2);
    }

    /**
     * Saves every price of the row; the first failed insert is rethrown, and the remaining prices
     * of that row are left unsaved.
     */
    @Override
    protected void addRelateCsvdDataToDb(String[] fields) throws Exception {
        ImportItemsPricesTable [] itwemPrices = getItemPrices(fields);
        for (ImportItemsPricesTable priceToAdd : itwemPrices) {
            try {
                itemPriceDao.create(priceToAdd);
            } catch (SQLException e) {
                throw e;
            }
        }
    }

    @Override
    protected EmptyTable getItem(String[] fields) {
        ImportItemsTable itemToReturn = new ImportItemsTable();
        itemToReturn.setCode(getDataFromFields(fields, "code"));
        itemToReturn.setParent(getDataFromFields(fields, "parent"));
        itemToReturn.setName(getDataFromFields(fields, "name"));
        itemToReturn.description = getDataFromFields(fields, "description");
        itemToReturn.BarСode = getDataFromFields(fields, "bar_code");
        itemToReturn.imgUrl = getDataFromFields(fields, "img_url");
        // A non-numeric group becomes 0 and a non-numeric packaging becomes 0.0.
        Integer group = Utils.tryParseInteger(getDataFromFields(fields, "group"));
        itemToReturn.setGroup(group != null ? group : 0);
        Double packaging = Utils.tryParseDouble(getDataFromFields(fields, "packaging"));
        itemToReturn.setPackaging(packaging != null ? packaging : 0D);
        return itemToReturn;
    }

    /**
     * Builds one row per indexed price code that exists in the price reference. Unknown codes are
     * skipped here and reported by checkPrices. Each row is tied to the item through
     * startImportItemsId, and it gets a base price only when a valutaprice_ column with the same
     * code exists.
     */
    protected ImportItemsPricesTable[] getItemPrices(String[] fields) {
        List<ImportItemsPricesTable> itemPrices = new ArrayList<>();
        for (String priceField : priceFieldsPositions.keySet()) {
            PricesTable price = getPrices().get(priceField);
            if (price == null) continue;
            ImportItemsPricesTable itemPrice = new ImportItemsPricesTable();
            itemPrice.setItem(startImportItemsId);
            itemPrice.setPrice(price.getId());
            int position = priceFieldsPositions.get(priceField);
            String priceStr = getDataFromPosition(fields, position);
            itemPrice.setPriceValue(getPriceFromString(priceStr));

            Integer basePricePosition = basePriceFieldsPositions.get(priceField);
            if (basePricePosition != null) {
                String basePriceStr = getDataFromPosition(fields, basePricePosition);
                itemPrice.setBasePriceValue(getPriceFromString(basePriceStr));
            }

            itemPrices.add(itemPrice);
        }
        return itemPrices.toArray(new ImportItemsPricesTable[0]);
    }

    private Double getPriceFromString(String priceStr) {
        // Spaces are removed first, so 1 234,5 becomes 1234,5.
        if (!Utils.isNullOrEmpty(priceStr))
            priceStr = priceStr.replace(" ", "");

        Double priceVal = Utils.tryParseDouble(priceStr);
        // The swap turns commas into dots when any comma is present and dots into commas
        // otherwise, so 1234,5 is retried as 1234.5. A value that still fails stays null.
        if (priceVal == null && priceStr.length() > 1) // Пробуем заменить запятую или точку
            priceVal = Utils.tryParseDouble(priceStr.contains(",")
                    ? priceStr.replace(",", ".")
                    : priceStr.replace(".", ","));
        return priceVal;
    }

    @Override
    protected boolean validateFields() {
        // Price codes are checked only when base validation passes; unknown codes only add a
        // journal message and never make the result false.
        boolean isValid = super.validateFields();
        if (isValid) {
            checkPrices();
        }
        return isValid;
    }

    /**
     * Reports price columns whose code has no match in the reference.
     */
    protected void checkPrices() {
        List<String> refPricesCodes = new ArrayList<>(getPrices().keySet());
        List<String> notFoundPrices = new ArrayList<>();
        for (String indexedPriceCode : priceFieldsPositions.keySet()) {
            if (!refPricesCodes.contains(indexedPriceCode))
                notFoundPrices.add(indexedPriceCode);
        }
        if (notFoundPrices.size() != 0) {
            String desc = Utils.getLocaleString(R.string.import_not_found_prices);
            // {codes} receives every known code and {nocodes} the missing ones, each comma-joined;
            // e.g. known codes retail and bulk with a column price_vip give vip for {nocodes}.
            desc = desc.replace("{codes}", Utils.Join(refPricesCodes.toArray(new String[0]), ",", null))
                       .replace("{nocodes}", Utils.Join(notFoundPrices.toArray(new String[0]), ",", null));
            outPutJournal.append(desc + "\n");
        }
    }

    protected HashMap<String, PricesTable> getPrices() {
        // An empty cached map is not reused, so an empty prices table is queried again on each
        // call; on a query error the message is journaled without a newline.
        if (_prices != null && _prices.size() > 0)
            return _prices;
        EmptyTableDao priceDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(PricesTable.class);
        try {
            _prices = new HashMap<>();
            for (PricesTable pricesTable : priceDao.getDao().queryBuilder().query().toArray(new PricesTable[0])) {
                _prices.put(pricesTable.getCode(), pricesTable);
            }
        } catch (SQLException e) {
            outPutJournal.append(e.getMessage());
        }
        return _prices;
    }

    @Override
    protected void indexField(String field, int position) {
        super.indexField(field, position);
        // The two prefixes are checked independently, so a column can land in either map, and
        // neither map blocks the base indexing done by super.
        if (field.startsWith("price_")) {
            String priceCode = removePrefix(field, "price_");
            priceFieldsPositions.put(priceCode, position);
        }
        if (field.startsWith("valutaprice_")) {
            String basePriceCode = removePrefix(field, "valutaprice_");
            basePriceFieldsPositions.put(basePriceCode, position);
        }
    }

    @Override
    protected String[] getFieldsToCheck() {
        // Price columns are not listed here; indexField and checkPrices handle them.
        return new String[] { "code",
                "name",
                "parent",
                "group",
                "packaging",
                "bar_code",
                "description"
        };
    }
}
