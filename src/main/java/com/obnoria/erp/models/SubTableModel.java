package com.obnoria.erp.models;

import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.SubTable;

/**
 * Model of table, wich aggregate by main table
 */
public abstract class SubTableModel {
	/**
	 * Holds the sub table metadata that subclasses use for their operations.
	 */
	protected SubTable subTable;
	
	public SubTableModel(SubTable subTable) {
		this.subTable = subTable;
	}

	/**
	 * Delete row by subTableId
	 */
	public abstract void delete(long mSubTableId);

	/**
	 * Delete main document by documentId
	 */
	public abstract void deleteMainDoc(Document mDocument, long mDocumentId);

	/**
	 * Rollback all row actions
	 * 
	 * @param mDocument
	 * @param subtableRow
	 */
	public abstract void rollBackDocumentActions(Document mDocument, DocumentTable subtableRow);

	/**
	 * Add new row
	 * 
	 * @param mDocument
	 *            - main document
	 * @param dmodel
	 *            - main document model
	 * @param subTableRow
	 *            - sub table row
	 */
	public abstract void addNewSubTableItem(Document mDocument, DocumentModel dmodel, EmptyTable subTableRow);

}
