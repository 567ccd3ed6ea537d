/*
 * Imports order documents and their item lines from sync XML into staging tables, then into the
 * destination table through a raw SQL template. The handling of item lines is inherited from
 * DocItemsImportModel. This class supplies the order and order-item table classes, a fresh line
 * instance for each line, and the way each line is filled from its XML node.
 */
package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.OrdersItemsTable;
import com.quavera.smartbusiness.data.sync.ImportItemsDocumentTableTable;
import com.quavera.smartbusiness.data.sync.ImportOrdersItemsTable;
import com.quavera.smartbusiness.data.sync.ImportOrdersTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.MetadataBase;

import org.w3c.dom.Node;

public class SyncImportOrdersModel extends DocItemsImportModel {
	public SyncImportOrdersModel(MetadataBase pMetaDataModel) {
		super(pMetaDataModel);
	}

	/**
	 * Substitutes {distination_tbl}, {import_src_tbl} and {import_table}. The last one becomes the
	 * staging table's relation query in parentheses, so it can be used as a subquery.
	 */
	@Override
	protected String getInsertToImportTableSql() {
		String s = Utils
				.readRawTextFile(LiteERPActivity.getActivity(),
						R.raw.sql_import_orders_insert)
				.replace("{distination_tbl}", getDestinationTableName());

		LiteErp.getDbHelper();
		return s.replace("{import_src_tbl}",
				LiteErpOrmHelper.getTableName(getImportSrcTable())).replace(
				"{import_table}",
				"("
						+ ReferenceRelationSqlManager.GetSqlByTableclass(
								getImportSrcTable(), null, null) + ")");
	}

	@Override
	protected Class<? extends EmptyTable> getDocItemsTable() {
		return OrdersItemsTable.class;
	}

	@Override
	protected Class<? extends ImportItemsDocumentTableTable> getDocItemsImportTable() {
		return ImportOrdersItemsTable.class;
	}

	@Override
	protected Class<? extends EmptyTable> getImportSrcTable() {
		return ImportOrdersTable.class;
	}

	@Override
	protected ImportItemsDocumentTableTable getRowItemsInstanceToImportTableAdd() {
		return new ImportOrdersItemsTable();
	}

	/**
	 * Each line stores the raw item code rather than an id, along with the document number passed
	 * in and the current agent code.
	 */
	@Override
	protected void setRowItemsDataFromXml(
			ImportItemsDocumentTableTable itemToAdd, Node item, String docNumber) {
		((ImportOrdersItemsTable) itemToAdd).item_id = getDataFromFields(item,
				"item_code");
		((ImportOrdersItemsTable) itemToAdd).setDocId(docNumber);
		((ImportOrdersItemsTable) itemToAdd).agent_code = agentCode;
	}

	/**
	 * Counterpart, price category, dates and amounts are stored as raw strings from the XML. Only
	 * guid_id is parsed, and sync_status is fixed at 1.
	 */
	@Override
	protected EmptyTable getItem(Node row) {
		ImportOrdersTable itemToReturn = new ImportOrdersTable();
		itemToReturn.counterpart_id = getDataFromFields(row,
				"counterpart_code");
		itemToReturn.cat_price = getDataFromFields(row, "catprice_code");
		itemToReturn.agent_code = agentCode;
		itemToReturn.sync_status = 1;
		itemToReturn.setInfo(getDataFromFields(row, "info"));
		itemToReturn.setSaveDateTime(getDataFromFields(row, "save_date_time"));
		itemToReturn.setDateTime(getDataFromFields(row, "date_time"));
		itemToReturn.setSum(getDataFromFields(row, "sum"));
		itemToReturn.setSumNoDiscount(getDataFromFields(row, "sum_no_discount"));
		itemToReturn.setDiscount(getDataFromFields(row, "discount"));
		itemToReturn.setDelivery(getDataFromFields(row, "delivery"));
		itemToReturn.setNumber(getDataFromFields(row, "number"));
		itemToReturn.guid_id = Utils.tryParseUUID(getDataFromFields(row, "guid_id"));
		return itemToReturn;
	}
}
