/*
 * Maps imported sales line items onto doc_import_sales_items and ties each line to its parent sale
 * by document number.
 */
package com.quavera.smartbusiness.data.sync;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.documents.SalesTable;
import com.obnoria.erp.annotations.ReferenceRelation;

@DatabaseTable(tableName = "doc_import_sales_items")
public class ImportSalesItemsTable extends ImportItemsDocumentTableTable {

	private static final long serialVersionUID = 1L;
	/**
	 * Joins SalesTable by number and also requires the sale guid_id to equal this row's
	 * base_doc_guid_id. This stops two sales that share a number from being confused.
	 */
	@DatabaseField(uniqueCombo = true, index = true)
	@ReferenceRelation(referenceTable = SalesTable.class,resultColumnNamePrefix = "doc_id", resultColumns = BaseColumns._ID, idReferenceColumnName = "number", joinType = "inner join",additionalJoinKey = "and [main].doc_sales.[guid_id] = [main].doc_import_sales_items.[base_doc_guid_id]",showOnlyIdWithResultPrefixName=true)
	protected String doc_id;
	public String getDocId() {
		return doc_id;
	}
	/**
	 * Declared to return the base type, so chained calls after it only see base-class methods.
	 */
	public ImportItemsDocumentTableTable setDocId(String docId) {
		doc_id = docId;
		return this;
	}
}
