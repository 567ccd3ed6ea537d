/*
 * Keeps the item rows of a document in its "items" sub-table and works out each row's money
 * fields. Every path that edits a row (adding by item id, editing from the item reference,
 * changing count, price or discount) recomputes the row through calcSum and saves it with the
 * sub-table's ORMLite DAO. When rest tracking is switched on in the order settings and the items
 * reference has a "rest" column, changes to count × factor are also written to that item's stock
 * through processItemRest. A discount for the whole document is split across rows in proportion to
 * their undiscounted sums. New rows take their numbers from a cached counter that is seeded from
 * MAX(num).
 */
package com.quavera.smartbusiness.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTable;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTableTable;
import com.quavera.smartbusiness.data.documents.OrderSum;
import com.quavera.smartbusiness.data.documents.OrdersItemsTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.quavera.smartbusiness.settings.OrderDocumentSettings;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.settings.adapters.BoolSettingsItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Document model whose header record is an ItemsDocumentTable. It also fulfils Sendable through
 * invertSendStatus.
 */
public class ItemsDocumentModel extends DocumentModel implements Sendable {

    /**
     * Separator for a counterpart's price-category string. processCounterpartCatPrices splits on
     * it, so "A,B" becomes the codes "A" and "B".
     */
    public final static String COUNTERPART_CAT_PRICE_SEPARATOR  = ",";
    public final static String PAYMENT_SUB_TABLE                = "payment_items";

    private double sumWithDiscount;

    /**
     * Cached next row number. Zero means it has not yet been seeded from the database. After
     * seeding, getNextNumInTable hands out values from memory and does not query again.
     */
    private int nextNum = 0;

    public ItemsDocumentModel(Document metadata) {
        super(metadata);
    }

    /**
     * Looks up a record by primary key in the OrdersItemsTable DAO, not in this document's items
     * sub-table. On SQLException it logs and returns null.
     */
    public OrdersItemsTable getOrderItemTableById(long docItemsId) {
        EmptyTableDao dao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(OrdersItemsTable.class);
        OrdersItemsTable table;
        try {
            table = (OrdersItemsTable) dao.getDao().queryForId(docItemsId);
        } catch (SQLException e) {
            Logger.exception(e);
            table = null;
        }
        return table;
    }

    public double getSumWithDiscount() {
        return sumWithDiscount;
    }

   /**
    * DAO for the "items" sub-table, which every row-editing method in this class reads and writes.
    */
   public EmptyTableDao getItemsEmptyTableDao() {
       return getSubTableDao("items");
   }

    /**
     * Returns the first item whose "code" column equals the argument. Returns null when nothing
     * matches or the query throws.
     */
    public ItemsTable getItemByCode(String code) {
        EmptyTableDao itemDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ItemsTable.class);
        ItemsTable table;
        try {
            List<EmptyTable> res = itemDao.getDao().queryForEq("code", code);
            table = (res!=null && res.size() > 0) ? (ItemsTable) res.get(0) : null;
        } catch (SQLException e) {
            Logger.exception("ERROR_WHEN_QUERY_ITEM_BY_CODE", e);
            table = null;
        }
        return table;
    }

    /**
     * Same lookup as getItemByCode, but on any column: fieldName is passed to ORMLite as the
     * column to compare. Returns the first match, or null.
     */
    public ItemsTable getItemByField(String fieldName, Object value) {
        EmptyTableDao itemDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ItemsTable.class);
        ItemsTable table;
        try {
            List<EmptyTable> res = itemDao.getDao().queryForEq (fieldName, value);
            table = (res!=null && res.size() > 0) ? (ItemsTable) res.get(0) : null;
        } catch (SQLException e) {
            Logger.exception("ERROR_WHEN_QUERY_ITEM_BY_CODE", e);
            table = null;
        }
        return table;
    }

    /**
     * Adds count to the row for itemId and creates the row if it is missing. The price comes from
     * the item's entry in price list priceId, or 0.0 if it has none. The discount is reset to 0
     * and stock rest is left alone. Example: an existing row has count 2 and koef 6; adding 1 at
     * price 10 gives count 3 and sumNoDiscount 3 × 6 × 10 = 180. Returns the row id, or 0 after a
     * logged SQLException.
     */
    public long addItemCountByItemId(long itemId, double count, long priceId) {
        try {
            EmptyTableDao dao = getSubTableDao("items");
            EmptyTableDao itemPricesDao = LiteErp.getConfiguration().getOrmManager()
                    .getTableDaoInstance(ItemsPricesTable.class);
            // Получаем цену товара учитывая выбранный в документе прайс
            List <EmptyTable> itemPrice = itemPricesDao.getDao().queryBuilder().where()
                    .eq("item_id", itemId)
                    .and()
                    .eq("price_id", priceId)
                    .query();
            // The item record is read only to copy its name into a newly created row.
            ItemsTable items = SQLiteHelper.getRecordById(ItemsTable.class, itemId);
            Double price = (itemPrice!=null && itemPrice.size() > 0)
                    ? ((ItemsPricesTable) itemPrice.get(0)).getPriceValue().doubleValue()
                    : 0.0;
            // Looks for an existing row by item_id alone. The first match is the one that gets
            // accumulated.
            List<EmptyTable> existDocItems = dao.getDao().queryBuilder().where().eq("item_id", itemId).query();
            ItemsDocumentTableTable row;
            // A new row starts with packing factor 1. An existing row keeps its own koef, so the
            // added count is measured in that row's packing units.
            double koef = 1;
            double discount = 0.0;
            double itemCount = count;
            if (existDocItems.size() == 0) {
                row = new ItemsDocumentTableTable();
            } else {
                row = (ItemsDocumentTableTable) existDocItems.get(0);
            }
            if (existDocItems.size() == 0) {
                row.setItemId(itemId);
                row.setNum(getNextNumInTable());
                row.setName(items.name);
            } else {
                koef = ((ItemsDocumentTableTable) existDocItems.get(0)).getKoef();
                itemCount += ((ItemsDocumentTableTable) existDocItems.get(0)).getCount();
            }
            OrderSum orderSum = calcSum(koef, price, discount, itemCount);
            row.setCount(itemCount)
                    .setKoef(koef)
                    .setPrice(price)
                    .setDiscount(discount)
                    .setPriceDiscount(orderSum.getPriceDiscount());
            row.setSum(orderSum.getSum())
                    .setSumNoDiscount(orderSum.getSumNoDiscount());
            // The same size test decides both whether the row was freshly built and whether it is
            // inserted or updated.
            if (existDocItems.size() == 0) {
                dao.getDao().create(row);
            } else {
                dao.getDao().update(row);
            }

            return  row.getId();
        } catch (SQLException e) {
            Logger.exception("ERROR_WHEN_QUERY_ITEM_BY_CODE", e);
            return  0;
        }
    }

    /**
     * Сохраняет данные по товару в ТЧ документа. Если записи в ТЧ нет (docItemsId = 0),
     * она создается по данным справочника
     *
     * @param docItemsId                - id записи в docitems для нашего документа,
     *                                      если 0, тогда нужно создать новую
     * @param refModel                  - модель справочника товаров
     * @param cursor                    - курсор справочника
     * @param count                     - количество
     * @param factor                    - коэфициент упаковки
     * @param price                     - цена
     * @return                          - Id сохраненной или обновленной записи в ТЧ
     */
    public long addItemCount(Long docItemsId, ItemsReferenceModel refModel, Cursor cursor,
                             Double count, Double factor, Double price)
            throws DocumentException {
        EmptyTableDao dao = getSubTableDao("items");
        double discount = 0.0;
        ItemsDocumentTableTable row;

        try {
            if (docItemsId == 0) {
                row = new ItemsDocumentTableTable();
            } else {
                row = (ItemsDocumentTableTable) dao.getDao().queryForId(docItemsId);
            }
        } catch (SQLException e) {
            Logger.exception(e);
            throw new DocumentException("Error getting record. Table: " + dao.getTableName() + " id: " + docItemsId);
        }

        // A null argument means "keep what the row has". Factor and price then fall back to the
        // reference model's default koef and price when the row has no value.
        if (count == null) {
            count = row.getCount();
        }

        if (factor == null) {
            if (!row.isKoefNull()) {
                factor = row.getKoef();
            } else {
                factor = refModel.getDefaultKoef();
            }
        }

        if (price == null) {
            price = row.getPrice();
            if (price == null) {
                price = refModel.getPrice();
            }
        }

        // Коэфициент до изменения нужен для пересчета остатка товара
        Double oldKoef = row.getKoef();

        // Если введен ноль, тогда удаляем текущую запись
        if (count == 0) {
            // A zero count for a row that was never stored saves nothing and simply returns 0.
            if (docItemsId != 0) {
                try {
                    Double oldCount = row.getCount();

                    // The row is deleted first. Then its whole quantity goes back to stock: for
                    // example, old count 3 with koef 6 adds 18 to rest.
                    dao.getDao().deleteById(docItemsId);
                    processItemRest(row.getItemId(), oldCount, 0.0, row.getKoef(), oldKoef);
                } catch (SQLException e) {
                    throw new DocumentException("Error deleting record. Table: " + dao.getTableName() + " id: "
                            + docItemsId);
                }
            }

            return 0;
        } else {
            if (docItemsId == 0) {
                refModel.getCode();
                String name = refModel.getName();

                row.setName(name);
                row.setItemId(refModel.getId());
                // Only new rows get a name, an item id and the next number in the table. Existing
                // rows keep theirs.
                row.setNum(getNextNumInTable());
            }
        }

        row.setKoef(factor);

        // The discount passed here is always 0.0, so editing a row through this method clears any
        // discount it had before.
        OrderSum orderSum = calcSum(factor, price, discount, count);

        // Read before setCount overwrites it, because processItemRest needs the old and new
        // quantities to work out the change in stock.
        Double oldCount = row.getCount();

        row.setCount(count)
                .setKoef(factor)
                .setPrice(price)
                .setDiscount(discount)
                .setPriceDiscount(orderSum.getPriceDiscount());
        row.setSum(orderSum.getSum())
                .setSumNoDiscount(orderSum.getSumNoDiscount());

        //Если у нас docItemsId = 0, значит нужно создавать запись в ТЧ, иначе редактировать ее
        try {
            if (docItemsId == 0) {
                dao.getDao().create(row);
                // A newly created row takes its full count × koef out of the item's rest.
                reduceItemRest(row.getItemId(), row.getCount(), row.getKoef());
            } else {
                dao.getDao().update(row);
                // An updated row moves rest only by the difference between the old and new count ×
                // koef.
                processItemRest(row.getItemId(), oldCount, row.getCount(), row.getKoef(), oldKoef);
            }

            return row.getId();
        } catch (SQLException ex) {
            Logger.exception(ex);
            throw new DocumentException("Error creating/updating record in order items table");
        }
    }

    /**
     * Changes an item's stored rest by the change in base units, where each total is count × koef.
     * Example: old 2 × 6 = 12, new 3 × 6 = 18, so rest goes down by 6; new 1 × 6 = 6 instead, so
     * rest goes up by 6. Both branches come to rest + old − new. Nothing happens for item id 0,
     * when the setting is off, or when the items table has no "rest" column.
     */
    public static void processItemRest(long itemId, Double oldCount, Double newCount, Double newKoef, Double oldKoef) {
        String itemTableName = LiteErpOrmHelper.getTableName(ItemsTable.class);

        if (itemId != 0 &&
                isCalculateItemRestEnabled() && SQLiteHelper.hasColumn(itemTableName, "rest")) {

            Double newTotalCount = newCount * newKoef;
            Double oldTotalCount = oldCount * oldKoef;
            // The current rest is read by a separate query before the write transaction opens.
            Double itemCount = getItemCount(itemId);

            if (oldTotalCount > newTotalCount) {
                itemCount += oldTotalCount - newTotalCount;
            } else {
                itemCount -= newTotalCount - oldTotalCount;
            }

            LiteErpOrmHelper helper = LiteErp.getDbHelper();
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // The single UPDATE is committed by setTransactionSuccessful followed by
                // endTransaction.
                db.beginTransaction();

                ContentValues cv = new ContentValues();
                cv.put("rest", itemCount);

                // Matches the item row by _id. The id is passed as a bound argument, not spliced
                // into the SQL.
                db.update(itemTableName, cv, String.format("%s =  ?", BaseColumns._ID),
                        new String[] {Long.valueOf(itemId).toString()});

                db.setTransactionSuccessful();
                db.endTransaction();
            } finally {
                // Each getDbHelper call here is paired with releaseHelper in finally, so the
                // helper is released even if the update throws.
                LiteErpOrmHelper.releaseHelper();
            }
        }
    }

    /**
     * Treats the old quantity as 0, so rest drops by newCount × newKoef.
     */
    public static void reduceItemRest(long itemId, Double newCount, Double newKoef) {
        processItemRest(itemId, 0.0, newCount, newKoef, 1.0);
    }

    /**
     * Treats the new quantity as 0, so rest grows by oldCount × oldKoef.
     */
    public static void restoreItemRest(long itemId, Double oldCount, Double oldKoef) {
        processItemRest(itemId, oldCount, 0.0, 1.0, oldKoef);
    }

    /**
     * Returns the item's stored "rest". Returns 0.0 when the items table has no such column, when
     * no row has this _id, or when the result set lacks the column.
     */
    public static Double getItemCount(long itemId) {
        String itemTableName = LiteErpOrmHelper.getTableName(ItemsTable.class);

       if (!SQLiteHelper.hasColumn(itemTableName, "rest")) {
            return 0.0;
        } else {
            Cursor itemTable = null;
            LiteErpOrmHelper helper = LiteErp.getDbHelper();
            try {
                SQLiteDatabase db = helper.getWritableDatabase();

                // The id is a long formatted straight into the SQL, so it needs no quoting.
                itemTable = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s",
                        LiteErpOrmHelper.getTableName(ItemsTable.class), BaseColumns._ID, itemId), null);
                if (itemTable.moveToFirst()) {
                    int index = itemTable.getColumnIndex("rest");

                    if (index != -1) {
                        return itemTable.getDouble(index);
                    } else {
                        return 0.0;
                    }
                } else {
                    return 0.0;
                }
            } finally {
                // Runs on every return path, closing the cursor and releasing the helper taken
                // above.
                if (itemTable != null) {
                    itemTable.close();
                }
                LiteErpOrmHelper.releaseHelper();
            }
        }
    }

    /**
     * Returns true without reading any setting.
     */
    public static boolean isSetCustomPriceEnabled() {
        return true;
    }

    /**
     * True only when the order document settings hold the rest-calculation flag and it is on.
     */
    public static boolean isCalculateItemRestEnabled() {
        return isOrderDocSettingsEnable(OrderDocumentSettings.ENABLE_CACLULATE_REST);
    }

    /**
     * A key missing from the settings scope counts as disabled.
     */
    private static boolean isOrderDocSettingsEnable(String key) {
        OrderDocumentSettings orderDocSettingsInstance =
                (OrderDocumentSettings)LiteErp.getConfiguration().getSettingsManager()
                        .getSettingsInstance("ORDER_DOCUMENT_SETTINGS");
        Map<String, BoolSettingsItem> orderDocSettings = orderDocSettingsInstance.getSettingsScope();
        BoolSettingsItem settingsIItem = orderDocSettings.get(key);
        return (settingsIItem != null && settingsIItem.getBoolStatus());
    }

    /**
     * Расчитываем сумму и сумму без скидки, по текущей строке (записи в ТЧ)
     * @param factor                    - коэфициент упаковки
     * @param price                     - цена
     * @param discountSum               - размер скидки в сумме
     * @param count                     - количество
     * @return                          - объект OrderSum, который содержит расчитанные значения
     */
    public static OrderSum calcSum(double factor, double price, double discountSum, double count) {
        // Example with values that need no rounding: factor 6, price 10, count 2, discount 12
        // gives sumNoDiscount 120, sum 108 and priceDiscount 10 × 108 / 120 = 9. A count of 0
        // makes both sums 0.
        double roundedDecimal = Utils.getRoundedDecimal(discountSum);
        double sumNoDiscount = count == 0 ? 0 : Utils.getRoundedDecimal(factor * price * count);
                 // sumNoDiscount - округленная сумма без скидки, цена со скидкой
                 // должна быть равна разнице между суммой без скидки и скидкой в сумме
        double sum = count == 0 ? 0 : sumNoDiscount - roundedDecimal;
        // Scales the price by the same ratio that the discount applied to the sum. When
        // sumNoDiscount is 0 there is nothing to scale by, so the plain price is kept and no
        // division by zero occurs.
        double priceDiscount = sumNoDiscount == 0 ? price : ((price * sum) / sumNoDiscount);

        OrderSum returnSum = new OrderSum();
        returnSum.setSumNoDiscount(sumNoDiscount);
        returnSum.setSum(sum);
        returnSum.setPriceDiscount(priceDiscount);
        return returnSum;
    }

    /**
     * Расчитывает скидку в процентах по ее величине в сумме
     *
     * @param discountSum                   размер скидки в сумме
     * @param sumNoDiscount                 сумма без скидки
     * @return                              размер скидки в процентах
     */
    public static double getPercentDiscountFromSum(double discountSum, double sumNoDiscount) {
        // Example: a discount of 15 on 300 gives 100 × 15 / 300 = 5 percent. A zero base is
        // rejected with IllegalArgumentException.
        if (sumNoDiscount == 0) {
            throw new IllegalArgumentException("sumNoDiscount can't be 0");
        }

        return sumNoDiscount != 0 ? 100.0 * discountSum / sumNoDiscount : 0;
    }

    /**
     * Расчитывает скидку в сумме по ее величине в процентах для одной строки
     *
     * @param discountPercent               процент скидки
     * @param sumNoDiscount                 сумма без скидки
     * @return                              расчитанная скидка в сумме
     */
    public static double getSumDiscountFromPercent(double discountPercent, double sumNoDiscount) {
        // Example: 5 percent of 300 gives 15.
        return discountPercent * sumNoDiscount / 100.0;
    }

    /**
     * Обновляет данные скидки для записи в ТЧ
     * @param discountPersent           размер скидки в процентах
     * @param docItemsId                ID записи в ТЧ
     */
    public void updateDiscountInPercent(Long docItemsId, double discountPersent) throws SQLException {
        // The percentage is turned into an amount against the row's stored sumNoDiscount, and the
        // row is then recomputed and saved. An id that matches no row is ignored.
        ItemsDocumentTableTable row = (ItemsDocumentTableTable)getItemsEmptyTableDao()
                .getDao().queryForId(docItemsId);

        if (row != null) {
            double discountInSum = getSumDiscountFromPercent(discountPersent, row.getSumNoDiscount());

            updateItemDiscount(row, discountInSum);
            getItemsEmptyTableDao().getDao().update(row);
        }
    }

    /**
     * Recomputes the row's sums from its own koef, price and count with the new discount amount.
     * It only changes the object, so callers must save it.
     */
    private void updateItemDiscount(ItemsDocumentTableTable rowToUpdate, double discountInSum) {
        OrderSum orderSum = calcSum(rowToUpdate.getKoef(), rowToUpdate.getPrice(), discountInSum,
                rowToUpdate.getCount());

        rowToUpdate.setDiscount(discountInSum)
                .setPriceDiscount(orderSum.getPriceDiscount());
        rowToUpdate.setSum(orderSum.getSum())
                .setSumNoDiscount(orderSum.getSumNoDiscount());
    }

    /**
     * Обновляет данные скидки для записи в ТЧ
     * @param discountSum               размер скидки в сумме
     * @param recordId           ID записи в ТЧ
     */
    public ItemsDocumentTableTable updateDiscountInSum(long recordId, double discountSum) throws SQLException {
        // Returns the updated row, or null when no row has this id, in which case nothing is
        // written.
        ItemsDocumentTableTable row = (ItemsDocumentTableTable)getItemsEmptyTableDao()
                .getDao().queryForId(recordId);

        if (row != null) {
            updateDiscountInSum(row, discountSum);
        }

        return row;
    }

    /**
     * Обновляет данные скидки для записи в ТЧ
     * @param row                       объект является записью в ТЧ документа
     * @param discountSum               размер скидки в сумме
     */
    public void updateDiscountInSum (ItemsDocumentTableTable row, double discountSum) throws SQLException {
        updateItemDiscount(row, discountSum);
        getItemsEmptyTableDao().getDao().update(row);
    }

    /**
     * Распределяет скидку по документу пропорционально сумме строки, чем больше сумма рассчитываемой строки
     * тем больше скидка
     * @param sumDiscount               размер скидки в сумме
     * @param sumDocumentNoDiscount     общая сумма без скидки
     */
    public void updateDiscountForDocumentInSum(double sumDiscount, double sumDocumentNoDiscount) throws SQLException {
        // Each row except the last gets (sumDiscount / sumDocumentNoDiscount) × its own
        // sumNoDiscount. The last row gets whatever is left, so the row discounts add up exactly
        // to sumDiscount. Example: a discount of 30 on rows of 100 and 200 (total 300) gives the
        // first row 10 and the last 30 − 10 = 20.
        List<EmptyTable> docItems = getDocumentItems();

        if (docItems == null || docItems.size() == 0) return;

        int index = 0;
        int size = docItems.size();
        double eachSumPart = sumDiscount / sumDocumentNoDiscount;
        double sumDiscountAddedToRow = 0;

        for (EmptyTable record : docItems) {
            ItemsDocumentTableTable itemRecord = (ItemsDocumentTableTable)record;

            // The pre-increment makes index equal size only on the last row. A single-row document
            // therefore puts the whole discount on that row.
            if (++index == size) {
                updateDiscountInSum(itemRecord, sumDiscount - sumDiscountAddedToRow);
                break;
            }

            double rowSumdiscount = eachSumPart * itemRecord.getSumNoDiscount();

            updateDiscountInSum(itemRecord, rowSumdiscount);
            // Adds the discount actually stored on the row after the update, so the remainder for
            // the last row matches what earlier rows hold.
            sumDiscountAddedToRow += itemRecord.getDiscount();
        }
    }

    /**
     * Replaces count, factor and price but keeps the row's existing discount, treating null as 0.
     * It saves the row and then moves rest by the change in count × factor. An id that matches no
     * row is ignored.
     */
    public void updateItemCount(Long docItemsId, double count, double factor, double customPrice)
            throws SQLException {
        ItemsDocumentTableTable row = (ItemsDocumentTableTable)getItemsEmptyTableDao()
                .getDao().queryForId(docItemsId);

        if (row != null) {
            double oldCount = row.getCount();
            double oldFactor = row.getKoef();
            double discount = (row.getDiscount() == null) ? 0 : row.getDiscount();
            OrderSum orderSum = calcSum(factor, customPrice, discount, count);

            row.setCount(count)
                    .setKoef(factor)
                    .setPrice(customPrice)
                    .setDiscount(discount)
                    .setPriceDiscount(orderSum.getPriceDiscount());
            row.setSum(orderSum.getSum())
                    .setSumNoDiscount(orderSum.getSumNoDiscount());

            getItemsEmptyTableDao().getDao().update(row);

            processItemRest(row.getItemId(), oldCount, row.getCount(), row.getKoef(), oldFactor);
        }
    }

    /**
     * Copies rows into the temporary table of the items sub-table with one INSERT ... SELECT. The
     * columns are the source table's columns minus _id and doc_id, and Utils.Join is given a
     * bracketed template for each name. When the source has a doc_id column, only the rows of
     * docIdDataFrom are copied. The target must have each of those columns for the statement to
     * succeed.
     */
    public void fillSubTableFromTable(long docIdForFill, long docIdDataFrom, String dataTableItemsName) {

        String tableToIns = getTempTableName(getItemsEmptyTableDao().getTableName());
        String[] updateCollumns = SQLiteHelper.getColumnNames(dataTableItemsName);
        boolean hasDocId = Arrays.asList(updateCollumns).contains("doc_id");
        String updatecollumnsStr = Utils.Join(Utils.removeItemFromArray(
                        updateCollumns, new String[] {BaseColumns._ID, "doc_id"}), ",", "[{content_to_replace}]"
        );

        String insertSqlTmpl = "INSERT INTO {table_to_ins}({columns}) SELECT {columns} FROM {from_table} {where}"
                .replace("{table_to_ins}", tableToIns)
                .replace("{from_table}", dataTableItemsName)
                .replace("{columns}", updatecollumnsStr);

        String whereStatement = "";
        if (hasDocId) {
            whereStatement = " WHERE {doc_id_field} = {inserted_doc_id}".
                    replace("{doc_id_field}", "doc_id")
                    .replace("{inserted_doc_id}", String.valueOf(docIdDataFrom));
        }

        final String insertSql = insertSqlTmpl.replace("{where}", whereStatement);

        try {
            TransactionManager.callInTransaction(LiteErp.getDbHelper().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Errors from execSQL are logged inside the callable.
                            // callInTransaction therefore sees a normal return and does not roll
                            // back.
                            try {
                                SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
                                db.execSQL(insertSql);
                            } catch (Exception exc) {
                                Logger.exception(exc);
                            }

                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.exception(e);
        }
    }

    /**
     * Returns every row the items DAO returns, or null after a logged SQLException. Callers here
     * treat null and empty the same way.
     */
    public List <EmptyTable> getDocumentItems() {
        List<EmptyTable> docItems;

        try {
            docItems = getItemsEmptyTableDao().getDao().queryForAll();
        }  catch (SQLException e) {
            Logger.exception(e);
            docItems = null;
        }

        return docItems;
    }

    /**
     * Reprices each row against price list priceId. The first SQLException ends the loop, and rows
     * already updated stay updated.
     */
    public void recalculateOrderItemsSum(long priceId) {
        List<EmptyTable> docItems = getDocumentItems();

        if (docItems == null || docItems.size() == 0) return;

        try {
            for (EmptyTable emptyTable : docItems) {
                updateItemPrice(emptyTable.getId(), priceId);
            }
        }  catch (SQLException e) {
            Logger.exception("ERROR_WHEN_RECALCULATE_PRICE_FOR_DOC_UPDATE_STEP", e);
        }
    }

    /**
     * Returns the item's price in price list priceId. Returns 0.0 when there is no entry, the
     * value is null, or the query throws.
     */
    protected Double getItemPrice(long itemId, long priceId) {
        EmptyTableDao itemDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ItemsPricesTable.class);
        Double price;
        QueryBuilder<EmptyTable, Long> builder = itemDao.getDao()
                .queryBuilder();
        try {
            builder.where().eq("item_id", itemId).and().eq("price_id", priceId);
            List<EmptyTable> res = builder.query();

            price = (res!=null && res.size() > 0) && ((ItemsPricesTable) res.get(0)).priceValue != null
                    ? ((ItemsPricesTable) res.get(0)).priceValue.doubleValue()
                    : 0.0;
        } catch (SQLException e) {
            Logger.exception("ERROR_WHEN_GET_ITEM_PRICE", e);
            price = 0.0;
        }
        return price;
    }

    /**
     * Keeps count, koef and discount (null becomes 0.0), replaces the price and recomputes the
     * sums before saving. An item with no entry in the list is priced at 0.0.
     */
    public void updateItemPrice(Long docItemsId, long priceId) throws SQLException {
        Double price;

        ItemsDocumentTableTable row = (ItemsDocumentTableTable)getItemsEmptyTableDao()
                .getDao().queryForId(docItemsId);

        if (row != null) {
            price = getItemPrice(row.getItemId(), priceId);

            if (price != null) {
                Double discount = row.getDiscount() == null  ? 0.0 : row.getDiscount();
                OrderSum orderSum = calcSum(row.getKoef(), price, discount, row.getCount());

                row.setPrice(price)
                        .setDiscount(discount)
                        .setPriceDiscount(orderSum.getPriceDiscount());
                row.setSum(orderSum.getSum())
                        .setSumNoDiscount(orderSum.getSumNoDiscount());

                getItemsEmptyTableDao().getDao().update(row);
            }
        }
    }

    /**
     * Adds up "sum" and "sum_no_discount" over all cursor rows, counts the rows as positions and
     * adds "count" when that column exists. Example: rows with sums 100 and 50 and counts 2 and 1
     * give sum 150, 2 positions and 3 items. An empty cursor yields OrderSum(0, 0) with no counts
     * set. A missing "sum" column throws.
     */
    public OrderSum calculateSum(Cursor cursor) {
        OrderSum sumToReturn;

        if (!cursor.moveToFirst()) {
            sumToReturn = new OrderSum(0, 0);
        } else {
            double sum = 0;
            double sumNoDiscount = 0;
            double positions = 0;
            double itemsCount = 0;

            int columnIdxSum = cursor.getColumnIndex("sum");
            int columnIdxItemCount = cursor.getColumnIndex("count");
            int columnIdxSumNodiscount = cursor.getColumnIndex("sum_no_discount");

            if (columnIdxSum < 0) {
                throw new IllegalArgumentException("Field sum isn't found.");
            }

            do {
                positions++;
                sum += cursor.getDouble(columnIdxSum);
                sumNoDiscount += cursor.getDouble(columnIdxSumNodiscount);

                if (columnIdxItemCount != -1) {
                    itemsCount += cursor.getDouble(columnIdxItemCount);
                }
            } while (cursor.moveToNext());

            sumToReturn = new OrderSum(sum, sumNoDiscount);
            sumToReturn.setPositionCount((int)positions)
                    .setItemsCount(itemsCount);
        }

        return sumToReturn;
    }

    /**
     * Deletes every row of the items sub-table with this doc_id. Failures are only logged.
     */
    public void deleteAllDocItems(long docId) {
        EmptyTableDao itemsDao = getItemsEmptyTableDao();
        DeleteBuilder<EmptyTable, Long> db = itemsDao.getDao().deleteBuilder();
        try {
            db.where().eq("doc_id", docId);
            itemsDao.getDao().delete(db.prepare());
        } catch (SQLException e) {
            Logger.exception("EXCEPTION_WHE_DELETE_ITEMS_OF_NEW_DOC_THAT_WAS_NOT_SAVE", e);
        }
    }

    /**
     * Reads the given column for the counterpart with this code, with any single quotes stripped
     * out. Returns null when the counterparts table lacks the column, no row matches, or the value
     * is null. The column name is formatted into the SQL, while the code is bound as an argument.
     */
    private String getCatPriceForCounterpart(String counterpartCode, String  catPriceFieldName) {
        String returnData = null;
        if (LiteErpOrmHelper.hasColumn(CounterpartsTable.class, catPriceFieldName)) {
            SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
            try {
                String query = String.format("SELECT %s FROM %s WHERE ref_counterparts.%s = ?",
                    catPriceFieldName,
                    LiteErpOrmHelper.getTableName(CounterpartsTable.class),
                    "code"
                );

                Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(counterpartCode)});

                try {
                    int catPriceIndex = cursor.getColumnIndex(catPriceFieldName);

                    if ((catPriceIndex != -1) && (cursor.getCount() > 0)) {
                        cursor.moveToFirst();
                        String catPrice = cursor.getString(catPriceIndex);
                        if (catPrice != null) {
                            returnData = catPrice.replace("'", "");
                        }
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                LiteErpOrmHelper.releaseHelper();
            }
        }

        return returnData;
    }

    /**
     * Returns the counterpart's "catprice" value, or null when there is none.
     */
    public String getCatPriceForCounterpart(String counterpartCode) {
        String returnData = getCatPriceForCounterpart(counterpartCode, "catprice");

        if (returnData == null) {
            returnData = getCatPriceForCounterpart(counterpartCode, "catprice");
        }

        return returnData;
    }

    /**
     * Turns a counterpart's comma-separated category codes into the matching price list records.
     */
    public static List<PricesTable> getCounterpartCategoriesPrices(String counterpartCatPrices) {
        return processCounterpartCatPrices(counterpartCatPrices, getCategoriesPrices());
    }

    /**
     * Results follow the order of the counterpart's list, and codes with no price record are
     * dropped. Codes are compared exactly, so "A, B" splits into "A" and " B", and " B" matches
     * nothing. A repeated code adds its record again.
     */
    private static List<PricesTable> processCounterpartCatPrices(
            String counterpartCatPrices, final List<PricesTable> allCatPrices) {
        List<PricesTable> pricesToReturn = new ArrayList<>();

        if (counterpartCatPrices != null) {
            String[] counterpartPrices = counterpartCatPrices.split(COUNTERPART_CAT_PRICE_SEPARATOR);

            if (counterpartPrices.length > 0) {
                for (String counterpartPrice : counterpartPrices) {
                    for (PricesTable price : allCatPrices) {
                        if (price.getCode().equals(counterpartPrice)) {
                            pricesToReturn.add(price);
                        }
                    }
                }
            }
        }

        return pricesToReturn;
    }

    public static List<PricesTable> getCategoriesPrices() {
        return ReferenceModel.getAllTableItems(PricesTable.class);
    }


    /**
     * Flips status flags on the in-memory header only, after checkTable. Export sets sendStatus to
     * 1 when it was 0 and to 0 for any other value. Sync inverts syncStatus. Nothing is saved
     * here.
     */
    @Override
    public void invertSendStatus(ChangeStatus status) throws DocumentException {
        checkTable();
        ItemsDocumentTable table = getTable();

        if (status ==ChangeStatus.Export) {
            table.setSendStatus((table.getSendStatus() == 0) ? 1 : 0);
        }

        if (status == ChangeStatus.Sync) {
            table.setSyncStatus(table.getSyncStatus() ? 0 : 1);
        }
    }

    /**
     * The first call seeds the counter from MAX(num) + 1, or from 1 when the table is empty. Every
     * call returns the current value and then increments it. Example: a max of 4 returns 5, then 6
     * on the next call. An SQLException returns -1 and leaves the counter unseeded, so the next
     * call queries again.
     */
    public int getNextNumInTable() {
        if (nextNum != 0) {
            return nextNum++;
        }

        EmptyTableDao dao = getItemsEmptyTableDao();
        StringBuffer sb = new StringBuffer();
        sb.append("MAX(")
                .append("num")
                .append(')');

        QueryBuilder<EmptyTable, Long> builder = dao.getDao()
                .queryBuilder()
                .selectRaw(sb.toString());

        try {
            List<String[]> results = dao.getDao().queryRaw(builder.prepareStatementString()).getResults();

            if (results.size() == 0 || results.get(0)[0] == null) {
                nextNum = 1;
            } else {
                nextNum = Integer.parseInt(results.get(0)[0]) + 1;
            }

            return nextNum++;
        } catch (SQLException e) {
            Logger.exception(e);
            return -1;
        }
    }

    /**
     * Acts only for the payment sub-table. It fills placeholder values for that presenter's SQL:
     * the document number, the metadata name, the agent code wrapped in single quotes, and the
     * GUID as text.
     */
    @Override
    public void initializeSubTablePresenter( SubTable tableTouInitPresenter, MetadataBaseActivity parentActivity) {
        if (tableTouInitPresenter.getName().equals(PAYMENT_SUB_TABLE)) {
            tableTouInitPresenter.initializeSubTablePresenter(parentActivity);

            HashMap <String, String> keys = new HashMap<>();
            keys.put("{base_doc_val}", getTable().getNumber());
            keys.put("{base_doc_type_val}", getMetadata().getName());
            keys.put("{in_area_vals}", "'" + getTable().getAgentCode() + "'");
            keys.put("{base_doc_guid_val}", getTable().getGuid_id() + "");

            tableTouInitPresenter.getSubTablePresenter().initDocTableSql(keys);
        }
    }

    /**
     * Narrows the base table to ItemsDocumentTable. The cast assumes this model's metadata
     * produces that type.
     */
    @Override
    public ItemsDocumentTable getTable() {
        return (ItemsDocumentTable)super.getTable();
    }

    /**
     * After the base setup, stamps the new header with the export prefix as its agent code and a
     * fresh random GUID.
     */
    @Override
    public void newDocument() throws DocumentException {
        super.newDocument();
        ExportDocumentsSettings settings = (ExportDocumentsSettings)LiteErp.getConfiguration()
                .getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");
        getTable().setAgentCode(settings.getExportPrefix());
        getTable().setGuid_id(UUID.randomUUID());
    }
}
