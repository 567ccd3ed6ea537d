/*
 * Abstract base for saved documents that name a counterpart, adding one indexed foreign key
 * column, counterpart_id, that references ref_counterparts. Subclasses inherit the column and its
 * accessors. ReferenceRelation marks counterpart_ as the prefix for joined counterpart columns.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DatabaseField;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.SavedDocumentTable;

public abstract class DocumentWithCounterpartTable extends SavedDocumentTable {

    private static final long serialVersionUID = 1L;

    public static final String COUNTERPART_ID = "counterpart_id";
    public static final String COUNTERPART_NAME = "counterpart_name";
    public static final String COUNTERPART_CODE = "counterpart_code";

    /**
     * ORMLite stores only the counterpart's id in this column. Because of foreignAutoRefresh, it
     * reloads the full CounterpartsTable row when the document is read.
     */
    @DatabaseField(columnName = COUNTERPART_ID, index = true, foreign = true, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES ref_counterparts(_id)")
    @ReferenceRelation(referenceTable = CounterpartsTable.class, resultColumnNamePrefix = "counterpart_")
    private CounterpartsTable counterpart;

    public CounterpartsTable getCounterpart() {
        return counterpart;
    }

    public void setCounterpart(CounterpartsTable counterpart) {
        this.counterpart = counterpart;
    }

}
