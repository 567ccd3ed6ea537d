/*
 * Maps order lines to the doc_orders_items table, reusing every column of ItemsDocumentTableTable,
 * and supplies their default grid column layout. The public method fixes the layout id doc_order,
 * takes the table name from LiteErpOrmHelper, then delegates to the protected builder, which
 * subclasses can call with their own layout id and table.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "doc_orders_items")
public class OrdersItemsTable extends ItemsDocumentTableTable {

    private static final long serialVersionUID = 1L;

    public static List<ColumnSettings> getDefaultColumnSettings() {
        return getDefaultColumnSettings("doc_order", LiteErpOrmHelper.getTableName(OrdersItemsTable.class));
    }

    /**
     * Adds one ColumnSettings per column in display order, with position counting up from 0, so
     * _id gets 0, sum gets 9 and doc_id gets 10. Reordering the add calls changes every following
     * position. The other arguments are passed to ColumnSettings as given.
     */
    protected static List<ColumnSettings> getDefaultColumnSettings(String layoutId, String tableName) {
        List<ColumnSettings> list = new ArrayList<>();
        int position = 0;
        list.add(new ColumnSettings(tableName, layoutId, "_id", 20, false, true, position, 0, 1)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "num", 20, true, false, position, 1, 0)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "name", 220, true, false, position, 0, 0, true, false)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "count", 60, true, false, position, 0, 2)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "factor", 50, true, false, position, 0, 2)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "price", 60, true, true, position, 0, 2, true, false)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "price_discount", 60, true, true, position, 0, 2, true, false)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "discount", 60, true, true, position, 0, 2, true, false)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "sum_no_discount", 80, true, true, position, 0, 2, true, false)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "sum", 80, true, true, position, 0, 2, true, false)); position++;
        list.add(new ColumnSettings(tableName, layoutId, "doc_id", 50, false, false, position, 0, 2)); position++;
        return list;
    }

}
