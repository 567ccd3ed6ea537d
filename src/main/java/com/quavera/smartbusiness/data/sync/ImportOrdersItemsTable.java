/*
 * Maps imported order item lines to doc_import_orders_items, adding to the inherited line fields a
 * doc_id that refers to an order by its number.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.documents.OrdersTable;
import com.obnoria.erp.annotations.ReferenceRelation;

@DatabaseTable(tableName = "doc_import_orders_items")
public class ImportOrdersItemsTable extends ImportItemsDocumentTableTable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Joined to OrdersTable on its number column and, through the extra join key, on a matching
	 * agent_code, so orders with equal numbers from different agents stay apart. Its uniqueCombo
	 * pairs it with item_id, which allows one line per item per order.
	 */
	@DatabaseField(index = true, uniqueCombo = true)
	@ReferenceRelation(referenceTable = OrdersTable.class, additionalJoinKey = "and [main].doc_orders.[agent_code] = [main].doc_import_orders_items.[agent_code]",
            resultColumnNamePrefix = "doc_id", resultColumns = "_id", joinType ="inner join",
            idReferenceColumnName = "number", showOnlyIdWithResultPrefixName = true)
	protected String doc_id;
	
	public String getDocId() 
	{
		return doc_id;
	}
	
	/**
	 * Returns the parent type, so a chain that continues after setDocId sees only the inherited
	 * setters.
	 */
	public ImportItemsDocumentTableTable setDocId(String docId) 
	{
		this.doc_id = docId;
		return this;
	}

}
