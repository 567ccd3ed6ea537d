/*
 * Maps the ref_stockrooms table through ORMLite and adds a free-text description column, shown as
 * a text field, to what ReferenceNotHierarchyTableImpl provides.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.ReferenceNotHierarchyTableImpl;

@DatabaseTable(tableName = "ref_stockrooms")
public class StockroomsTable extends ReferenceNotHierarchyTableImpl {
    /**
     * Column name, also usable in queries on this table.
     */
    public static final String DESCRIPTION = "description";

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = DESCRIPTION)
    @UIHint(hintId = 3, hintView = "Text_Edit", caption = "additional_info")
    public String description;
}
