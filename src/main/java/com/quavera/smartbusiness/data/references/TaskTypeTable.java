/*
 * Maps the ref_task_types table through ORMLite as a hierarchical reference and adds a multi-line
 * description column to what ReferenceHierarchyTableImpl provides.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.ReferenceHierarchyTableImpl;

@DatabaseTable(tableName = "ref_task_types")
public class TaskTypeTable extends ReferenceHierarchyTableImpl {
    public static final String FOREIGN_REFERENCE = "INTEGER REFERENCES ref_task_types(_id)";

    private static final long serialVersionUID = 1L;

    public static final String Description = "description";

    @DatabaseField(columnName = Description)
    @UIHint(hintId = 5, hintView = "MultilineText_Edit", caption = "description")
    public String description;

    public TaskTypeTable() {
    }

    /**
     * Writes the inherited _id field directly, so the object refers to an existing row by its key.
     */
    public TaskTypeTable(long id) {
        this._id = id;
    }
}
