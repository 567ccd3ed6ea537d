/*
 * Maps imported task type reference rows onto ref_import_task_types with all of TaskTypeTable's
 * fields.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.TaskTypeTable;

@DatabaseTable(tableName = "ref_import_task_types")
public class ImportTaskTypesTable extends TaskTypeTable {
}
