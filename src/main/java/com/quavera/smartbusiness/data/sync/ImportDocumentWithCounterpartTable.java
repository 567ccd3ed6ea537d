/*
 * Abstract base for saved documents that point at a counterpart; it keeps the link as an ORMLite
 * foreign field, so each row stores the counterpart's id in counterpart_id.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.field.DatabaseField;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.SavedDocumentTable;

public abstract class ImportDocumentWithCounterpartTable extends SavedDocumentTable {
	private static final long serialVersionUID = 1L;
	public static final String COUNTERPART_ID = "counterpart_id";
	public static final String COUNTERPART_CODE = "counterpart_code";
	public static final String COUNTERPART_NAME = "counterpart_name";
	
	/**
	 * With ORMLite's default settings, a counterpart loaded this way has only its id filled until
	 * it is refreshed; the annotation sets counterpart_ as the prefix for joined columns.
	 */
	@DatabaseField(columnName = COUNTERPART_ID, foreign = true)
	@ReferenceRelation(referenceTable = CounterpartsTable.class, resultColumnNamePrefix = "counterpart_")
	private CounterpartsTable counterpart;

	public CounterpartsTable getCounterpart() {
		return counterpart;
	}

	public void setCounterpart(CounterpartsTable counterpart) {
		this.counterpart = counterpart;
	}

}
