/*
 * Reads an item row through an attached cursor and manages item prices. attachCursor must come
 * first: the per-row getters (code, id, name, prices, packaging coefficient, additional info) read
 * columns from the cursor's current row, and most of them check for it first. The static helpers
 * load and save per-item prices through the ORM DAOs, and getSqlTemplate builds the list query
 * with one column per price type plus the stock rest. The two recalculate methods rewrite price
 * rows with raw SQL, and they log failures instead of throwing.
 */
package com.quavera.smartbusiness.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.references.RecalculatePricesByPercentageData;
import com.quavera.smartbusiness.data.references.RecalculatePricesByValutaData;
import com.quavera.smartbusiness.data.references.ValutaTable;
import com.quavera.smartbusiness.settings.OrderDocumentSettings;
import com.quavera.smartbusiness.settings.OrderItemCountDialogSettings;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.dao.ColumnSettingsModel;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.settings.adapters.BoolSettingsItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsReferenceModel extends ReferenceModel {
    /**
     * The caller supplies and positions this cursor; detachCursor only drops the reference.
     */
    private Cursor record;
    /**
     * Id of a PricesTable row. When it is null, getPrice falls back to getDefaultPrice.
     */
    private Long selectedPrice = null;
    private Long selectedCounterpart = null;
    /**
     * Set by the first getDefaultPrice call and never cleared, even when a different cursor is
     * attached.
     */
    private String defaultPriceColumnName = null;

    public ItemsReferenceModel(Reference metadata) {
       super(metadata);
    }

    public void attachCursor(Cursor record) {
        this.record = record;
    }

    public void detachCursor() {
        this.record = null;
    }

    public Long getSelectedCounterpart() {
        return selectedCounterpart;
    }

    public void setSelectedCounterpart(Long selectedCounterpart) {
        this.selectedCounterpart = selectedCounterpart;
    }

    public void selectPrice(Long price) {
        selectedPrice = price;
    }
    
    /**
     * Unboxes selectedPrice, so it throws NullPointerException when no price has been selected.
     */
    public long getSectedPriceId(){
        return selectedPrice;
    }

    private void checkRecordCursor() {
        if(record == null) { throw new NullPointerException("Cursor isn't set"); }
    }

    /**
     * Loads the price record by id and reads the column "price_<name>"; for example, a price named
     * retail is read from price_retail. If the cursor lacks that column, it throws
     * IllegalArgumentException.
     */
    public double getSelectedPrice() {
        checkRecordCursor();

        if(selectedPrice == null) {

            throw new NullPointerException("Price isn't set");
        }

        PricesTable price = (PricesTable) SQLiteHelper.getRecordById(PricesTable.class, selectedPrice);

        int columnIdx = record.getColumnIndex("price_" + price.getName());

        if(columnIdx < 0) {
            throw new IllegalArgumentException("Selected price isn't found in cursor");
        }

        return record.getDouble(columnIdx);
    }

    /**
     * Falls back to the default price when there is no cursor, no selected price or no matching
     * column; exceptions from getDefaultPrice still propagate.
     */
    public double getPrice() {
        double selectedPrice;
        try {
            selectedPrice = getSelectedPrice();
        } catch (NullPointerException | IllegalArgumentException e) {
            selectedPrice = getDefaultPrice();
        }
        
        return selectedPrice;
    }
    
    /**
     * Returns the localized placeholder unless at least one enabled setting names a column in the
     * cursor. Each match adds a "label: value" line, using the column's display name and formatted
     * value when column settings exist and the raw key and string otherwise. Lines follow the
     * settings map's key order.
     */
    public String getAdditionalInfoData() {

        checkRecordCursor();

        String infoToReturn = LiteERPActivity.getActivity().getResources().getString(R.string.additional_data_no_field_set_info);

        Map<String, BoolSettingsItem> infoToShow = ((OrderItemCountDialogSettings)LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS")).getSettingsScope();

        if(infoToShow.size() > 0) {

            ColumnSettingsModel csm = new ColumnSettingsModel();

            // Sorted before the first-match search below, so when several settings share a column
            // name, the first one in sort order wins.
            List<ColumnSettings> settingsScope = csm.getRowSettings("ref_items_multiselect", LiteErpOrmHelper.getTableName(ItemsTable.class));
            Collections.sort(settingsScope);
            
            StringBuilder strToReturn = new StringBuilder();

            for(String key: infoToShow.keySet()) {
                BoolSettingsItem info = infoToShow.get(key);


                if(info.getBoolStatus()) {

                    // An index of -1 means the cursor has no such column, and the key is skipped.
                    int columnIdx = record.getColumnIndex(key);

                    if(columnIdx != -1) {

                        ColumnSettings infoSettings = null;

                        for (ColumnSettings columnSettings : settingsScope){
                            if(key.equals(columnSettings.getColumnName())){
                                infoSettings = columnSettings;
                                break;
                            }
                        }

                        String s = (infoSettings != null) ? Utils.getFormatData(infoSettings, record, columnIdx) : record.getString(columnIdx);

                        strToReturn.append(String.format("%s: %s\n", (infoSettings != null) ? infoSettings.getDisplayName() : key, s));
                    }
                }
            }

            if(strToReturn.length() > 0) {
                infoToReturn = strToReturn.toString();
            }
        }

        return infoToReturn;
    }

    /**
     * Needs no cursor: it returns the configured description for a known field and otherwise the
     * field name unchanged.
     */
    public static String getAdditionalFieldDisplayName(String fieldName) {

        Map<String, BoolSettingsItem> additionalInfo = ((OrderItemCountDialogSettings)LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS")).getSettingsScope();

        return (additionalInfo.containsKey(fieldName)) ? additionalInfo.get(fieldName).getDesciption() : fieldName;
    }

    /**
     * On the first call it scans every column without stopping, so the last name starting with
     * "price_" wins; with price_base and price_retail, price_retail is chosen. If there is none,
     * it throws NullPointerException.
     */
    public double getDefaultPrice() {

        if (defaultPriceColumnName == null) {

            for (int i = 0; i < record.getColumnCount(); i++) {
                String columnName = record.getColumnName(i);
                if (columnName.startsWith("price_")) {
                    defaultPriceColumnName = columnName;
                }
            }

            if (defaultPriceColumnName == null) {
                throw new NullPointerException("No price fields are found in cursor");
            }
        }

        int columnIdx = record.getColumnIndex(defaultPriceColumnName);
        
        return record.getDouble(columnIdx);
    }

    /**
     * Like getId and getName, this throws IllegalArgumentException when the column is absent
     * instead of returning null.
     */
    public String getCode() {
        checkRecordCursor();

        int columnIdx = record.getColumnIndex("code");

        if(columnIdx < 0) {
            throw new IllegalArgumentException("Code field isn't found in cursor");
        }

        return record.getString(columnIdx);
    }

    public Long getId() {
        checkRecordCursor();

        int columnIdx = record.getColumnIndex("_id");

        if(columnIdx < 0) {
            throw new IllegalArgumentException("Id field isn't found in cursor");
        }

        return record.getLong(columnIdx);
    }

    public String getName() {
        checkRecordCursor();

        int columnIdx = record.getColumnIndex("name");

        if(columnIdx < 0) {
            throw new IllegalArgumentException("Name field isn't found in cursor");
        }

        return record.getString(columnIdx);
    }
    
    /**
     * Returns 1 unless the order setting for entering items in packs is on; then it returns the
     * packaging value, with 0 mapped to 1. So packaging 12 gives 12, and 0 gives 1.
     * getColumnIndexOrThrow throws if the packaging column is missing.
     */
    public double getDefaultKoef() {

        checkRecordCursor();

        double koef = 1;

        OrderDocumentSettings docSettings = (OrderDocumentSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("ORDER_DOCUMENT_SETTINGS");

        BoolSettingsItem calcInPack = docSettings.getSettingsItem(OrderDocumentSettings.INPUT_ITEMS_IN_PACK);

        if (calcInPack.getBoolStatus()) {

            int columnIdx = record.getColumnIndexOrThrow("packaging");

            koef = record.getDouble(columnIdx);

            if (koef == 0) {
                koef = 1;
            }
        }

        return koef;
    }

    /**
     * Returns one entry per price type, in query order: the item's stored row with its caption
     * set, or a new unsaved row bound to that price and item. It returns an empty array when no
     * price types exist and null on SQLException.
     */
    public static ItemsPricesTable[] getItemPrices(long itemId) {

        ItemsPricesTable[] tables = null;
        EmptyTableDao itemPriceDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ItemsPricesTable.class);
        EmptyTableDao priceDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(PricesTable.class);
        try {

            List<ItemsPricesTable> pricesToReturn = new ArrayList<>();
            PricesTable[] allPrices = priceDao.getDao().queryBuilder().query().toArray(new PricesTable[]{});
            ItemsPricesTable[] itemPrices = itemPriceDao.getDao().queryBuilder().where().eq("item_id", itemId).query().toArray(new ItemsPricesTable[]{});
            
            if (allPrices.length > 0) {
                
                for(PricesTable priceItem: allPrices) {
                    boolean priceWasfound = false;
                    for(ItemsPricesTable itemPriceItem: itemPrices) {
                        
                        // The first stored row with the same price id is used, and any later
                        // duplicates are ignored.
                        if(itemPriceItem.getPrice().getId() == priceItem.getId()) {
                            itemPriceItem.setPriceСaption(priceItem.name);
                            pricesToReturn.add(itemPriceItem);
                            priceWasfound = true;
                            break;
                        }
                        
                    }
                    
                    // This placeholder lets callers edit prices the item doesn't yet have;
                    // savePrices then inserts it.
                    if(!priceWasfound) {
                        ItemsPricesTable itemToAdd = new ItemsPricesTable();
                        itemToAdd.setPrice(priceItem);
                        itemToAdd.setPriceСaption(priceItem.getName());
                        itemToAdd.setItem(itemId);
                        pricesToReturn.add(itemToAdd);
                    }
                }
                
            }

            tables = pricesToReturn.toArray(new ItemsPricesTable[]{});
            
        } catch(SQLException e) {
            Logger.error("ERROR_WHEN_GET_PRICES_FOR_ITEM_ID:" + itemId, e.getMessage());
        }

        return tables;
    }
    
    public static void savePrices(long itemId, ItemsPricesTable[] prices) {
        savePrices(itemId, prices, ItemsPricesTable.class);
    }

    /**
     * Does nothing for null or empty input. Each row is stamped with itemId before createOrUpdate,
     * so new rows are inserted and existing ones updated. An SQLException is logged and skips the
     * remaining rows, while rows already written stay.
     */
    public static void savePrices(long itemId, ItemsPricesTable[] prices, Class<? extends ItemsPricesTable> itemsPriceClass) {
        
        if((prices == null) || (prices.length == 0)) { return; }
        
        EmptyTableDao itemPriceDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(itemsPriceClass);

        try {

            for(ItemsPricesTable item: prices) {
                item.setItem(itemId);
                itemPriceDao.getDao().createOrUpdate(item);
            }

        } catch(SQLException e) {
            Logger.error("ERROR_WHEN_SAVE_PRICES_FOR_ITEM_ID:" + itemId, e.getMessage());
        }
    }

    /**
     * Returns an empty array on failure, whereas getItemPrices returns null in that case.
     */
    public PricesTable[] getAllPrices() {

        PricesTable[] tables;
        EmptyTableDao priceDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(PricesTable.class);
        try {
            tables = priceDao.getDao().queryBuilder().query().toArray(new PricesTable[]{});
        } catch (SQLException e) {
            Logger.error("ERROR_WHEN_GET_ALL_PRICES", e.getMessage());
            tables = new PricesTable[]{};
        }

        return tables;
    }

    /**
     * Price columns and joins are added only when more than one price type exists. Each type gets
     * its own alias res_price_<id>, filtered on price_id, so with ids 1 and 2 the query uses
     * res_price_1 and res_price_2, and missing prices read as 0. The query is ordered by name,
     * then wrapped to add rest_count, which stays null for items without a rest row.
     */
    public String getSqlTemplate() {

        LiteErp.getDbHelper();
        String tblItem = LiteErpOrmHelper.getTableName(ItemsTable.class);
        LiteErp.getDbHelper();
        String tblItemPrices = LiteErpOrmHelper.getTableName(ItemsPricesTable.class);

        List<EmptyTable> allPrices = SQLiteHelper.getRecords(PricesTable.class);

        StringBuilder sql = new StringBuilder("SELECT {tblItem}.*");

        if(allPrices.size() > 1) {
            for(EmptyTable price: allPrices) {
                sql.append(", ifnull(res_price_" + price.getId() + ".{priceValue}, 0) as [" + ((PricesTable)price).getName() + "]");
            }
        }
                
        sql.append(" FROM {tblItem} ");
                    
        if(allPrices.size() > 1) {
            for(EmptyTable price: allPrices) {
                // {res_price_col} varies per price and is replaced here; the remaining tags are
                // filled by replaceTemplate below.
                String leftPrice = " LEFT JOIN {tblItemPrice} as {res_price_col} on {res_price_col}.[{item_id}] = {tblItem}.[_id] and {res_price_col}.[{price_id}] = " + price.getId();
                leftPrice = leftPrice.replace("{res_price_col}", "res_price_" + price.getId());
                sql.append(leftPrice);
            }
        }
        
        HashMap<String, String> replaceTags = new HashMap<String, String>();
        replaceTags.put("{tblItem}", tblItem);
        replaceTags.put("{tblItemPrice}", tblItemPrices);
        replaceTags.put("{itemId}", "item_id");
        replaceTags.put("{priceValue}", "price_value");
        replaceTags.put("{item_id}", "item_id");
        replaceTags.put("{price_id}", "price_id");

        String sqlToReturn = Utils.replaceTemplate(sql.toString(), replaceTags) + " order by [name]";
        
        sqlToReturn = "select ti.*, rest.[rest_count] as [rest_count] from ("+sqlToReturn+") as ti LEFT JOIN ({rest_items}) as rest on rest.[item_id] = ti.[_id]";
        sqlToReturn = sqlToReturn.replace("{rest_items}", Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_items_rest_all_stock_room));
        
        return sqlToReturn;
    }

    /**
     * First saves the new rate on the base currency row, then runs the resource update for that
     * currency id. {price_part} limits the update to one price type only when its id is positive
     * and otherwise covers all types. Any exception is logged and swallowed.
     */
    public void recalculatePricesByValuta(RecalculatePricesByValutaData data) {

        try {
            Dao<EmptyTable, Long> valuta = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ValutaTable.class).getDao();
            valuta.update(((ValutaTable)valuta.queryForId(data.baseValuta.getId())).setCurrencyRate(data.valueRate));
            
            String updateSql = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_recalculate_prices_by_valuta);
            updateSql = updateSql.replace("{val_id}", String.valueOf(data.baseValuta.getId()));
            updateSql = updateSql.replace("{price_part}", (data.pricesToRecalculate.getId() > 0) ? " and [price_id] = " + data.pricesToRecalculate.getId() : "" );
            
            SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
            db.execSQL(updateSql);
            
        } catch (Exception e) {
            Logger.error("ERROR_WHEN_RECALCULATRE_PRICES", e.getMessage());
        }
    }

    /**
     * The mode "ONLY_PRICE" or "ONLY_BASE_PRICE" picks a single column, and any other value
     * updates both. A positive price id restricts the rows to that type, and otherwise every row
     * is changed.
     */
    public void recalculatePricesByPercentage(RecalculatePricesByPercentageData data) {

        try {
            String updateSql = "update ref_items_prices set ";
           
            String updateBasePriceSql = "[base_price_value] = round(([base_price_value] + ([base_price_value] * {percentage_koef})),2)";
            String updatePriceSql     = " [price_value] = round(([price_value] + ([price_value] * {percentage_koef})),2)";
            
            if("ONLY_PRICE".equals(data.pricesTypesToRecalculate)) {
                updateSql += updatePriceSql; 
            } else if("ONLY_BASE_PRICE".equals(data.pricesTypesToRecalculate)) {
                updateSql += updateBasePriceSql;
            } else {
                updateSql += updatePriceSql + ", " + updateBasePriceSql;
            }

            if(data.pricesToRecalculate.getId() > 0) {
                updateSql += " where [price_id] = "+data.pricesToRecalculate.getId();
            }
            
            // The percentage becomes a factor: 10 gives 0.1, so a price of 200 becomes round(200 +
            // 20, 2) = 220, and -12.5 gives -0.125.
            updateSql = updateSql.replace("{percentage_koef}", String.valueOf(data.percentage.doubleValue() / 100.0));
            
            SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
            db.execSQL(updateSql);
            
        } catch (Exception e) {
            Logger.error("ERROR_WHEN_RECALCULATRE_PRICES", e.getMessage());
        }

    }
}
