/*
 * Maps the ref_charges table through ORMLite, adding a description, a default sum and a report
 * flag to what the base class declares. The UIHint annotations give each field the view and
 * caption the form uses.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.ReferenceHierarchyTableImpl;

@DatabaseTable(tableName = "ref_charges")
@SuppressWarnings("unused")
public class ChargesTable extends ReferenceHierarchyTableImpl {
    /**
     * Column definition that other tables use for a foreign key pointing at a charge row's _id.
     */
    public static final String FOREIGN_REFERENCE = "INTEGER REFERENCES ref_charges(_id)";
    private static final long serialVersionUID = 1L;

    public static final String Description = "description";
    @DatabaseField(columnName = Description)
    @UIHint(hintId = 5, hintView = "Text_Edit", caption = "description")
    public String description;

    public static final String DefaultSum = "defaultSum";
    @DatabaseField(columnName = DefaultSum)
    @UIHint(hintId = 3, hintView = "DoubleText_Edit", caption = "default_sum", defaultValue = "")
    public Double defaultSum;

    public static final String ShowInFinResReport = "showInFinResReport";
    /**
     * Stored as an Integer but edited through the IntCheck_Box view, with "1" as the form default.
     */
    @DatabaseField(columnName = ShowInFinResReport)
    @UIHint(hintId = 4, hintView = "IntCheck_Box", caption = "show_in_fin_report", defaultValue = "1", canDisplayCaption = true)
    public Integer showInFinResReport;

}
