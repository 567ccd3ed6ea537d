/*
 * Maps doc_sales_items on top of ItemsDocumentTableTable and supplies the default column layout
 * for its item grid. The public method fixes the layout id "doc_order" and this class's resolved
 * table name. The protected overload takes both as arguments, so subclasses or code in this
 * package can build the same column list for another layout and table.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "doc_sales_items")
public class SalesItemsTable extends ItemsDocumentTableTable {
    private static final long serialVersionUID = 1L;

    public static List<ColumnSettings> getDefaultColumnSettings() {
        return getDefaultColumnSettings("doc_order", LiteErpOrmHelper.getTableName(SalesItemsTable.class));
    }

    /**
     * Returns a new list of eleven columns with positions 0 to 10 in list order, from _id at 0
     * through sum at 9 and doc_id at 10. pos is post-incremented for each entry, so changing the
     * order of the add calls changes every later position.
     */
    protected static List<ColumnSettings> getDefaultColumnSettings(String layoutId, String tableName) {
        List<ColumnSettings> result = new ArrayList<ColumnSettings>();

        int pos = 0;
        result.add(new ColumnSettings(tableName, layoutId, "_id", 20, false, true, pos++, 0, 1));
        result.add(new ColumnSettings(tableName, layoutId, "num", 20, true, false, pos++, 1, 0));
        result.add(new ColumnSettings(tableName, layoutId, "name", 220, true, false, pos++, 0, 0, true, false));
        result.add(new ColumnSettings(tableName, layoutId, "count", 60, true, false, pos++, 0, 2));
        result.add(new ColumnSettings(tableName, layoutId, "factor", 50, true, false, pos++, 0, 2));
        result.add(new ColumnSettings(tableName, layoutId, "price", 60, true, true, pos++, 0, 2, true, false));
        result.add(new ColumnSettings(tableName, layoutId, "price_discount", 60, true, true, pos++, 0, 2, true, false));
        result.add(new ColumnSettings(tableName, layoutId, "discount", 60, true, true, pos++, 0, 2, true, false));
        result.add(new ColumnSettings(tableName, layoutId, "sum_no_discount", 80, true, true, pos++, 0, 2, true, false));
        result.add(new ColumnSettings(tableName, layoutId, "sum", 80, true, true, pos++, 0, 2, true, false));
        result.add(new ColumnSettings(tableName, layoutId, "doc_id", 50, false, false, pos++, 0, 2));

        return result;
    }

}
