/*
 * Imports purchase documents and their item rows from sync XML, then posts them to a stock
 * register and to the debts register. getItem maps each document row to an ImportPurchaseTable.
 * The DocItemsImportModel base uses the item hooks here to stage ImportPurchasesItemsTable rows
 * and copy them into PurchasesItemsTable. After the base import, importDataFromTablesAdditionalSql
 * fills both register templates and runs them. checkImportedData reports stockroom codes missing
 * from ref_stockrooms.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.StartEnvironment;
import com.quavera.smartbusiness.data.documents.PurchasesItemsTable;
import com.quavera.smartbusiness.data.sync.ImportItemsDocumentTableTable;
import com.quavera.smartbusiness.data.sync.ImportPurchaseTable;
import com.quavera.smartbusiness.data.sync.ImportPurchasesItemsTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataTypes;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class SyncImportPurchasesModel extends DocItemsImportModel {

	public SyncImportPurchasesModel(MetadataBase metaDataModel) {
		super(metaDataModel);
	}

	@Override
	protected Class<? extends EmptyTable> getDocItemsTable() {
		return PurchasesItemsTable.class;
	}

	@Override
	protected Class<? extends ImportItemsDocumentTableTable> getDocItemsImportTable() {
		return ImportPurchasesItemsTable.class;
	}

	@Override
	protected Class<? extends EmptyTable> getImportSrcTable() {
		return ImportPurchaseTable.class;
	}

	@Override
	protected ImportItemsDocumentTableTable getRowItemsInstanceToImportTableAdd() {
		return new ImportPurchasesItemsTable();
	}

	/**
	 * Only the document number is copied onto the item row here; it ties each staged item to its
	 * purchase.
	 */
	@Override
	protected void setRowItemsDataFromXml(
			ImportItemsDocumentTableTable itemToAdd, Node item, String docNumber) {
		((ImportPurchasesItemsTable) itemToAdd).setDocId(docNumber);
	}

	@Override
	protected EmptyTable getItem(Node row) {
		ImportPurchaseTable itemToReturn = new ImportPurchaseTable();
		// Counterpart, price category and stockroom take the raw codes from the XML.
		itemToReturn.counterpart_id = getDataFromFields(row, "counterpart_code");
		itemToReturn.cat_price = getDataFromFields(row, "catprice_code");
		itemToReturn.setStockroom(getDataFromFields(row, "stockroom_code"));
		itemToReturn.agent_code = agentCode;
		itemToReturn.sync_status = 1;
		itemToReturn.setInfo(getDataFromFields(row, "info"));
		itemToReturn.setSaveDateTime(getDataFromFields(row, "save_date_time"));
		itemToReturn.setDateTime(getDataFromFields(row, "date_time"));
		itemToReturn.setSum(getDataFromFields(row, "sum"));
		itemToReturn
				.setSumNoDiscount(getDataFromFields(row, "sum_no_discount"));
		itemToReturn.setDiscount(getDataFromFields(row, "discount"));
		itemToReturn.setNumber(getDataFromFields(row, "number"));
		itemToReturn.guid_id = Utils.tryParseUUID(getDataFromFields(row,
				"guid_id"));
		return itemToReturn;
	}

	@Override
	protected void importDataFromTablesAdditionalSql(SQLiteDatabase db) {
		// The base class's additional SQL runs first. The id of the "purchase" document metadata
		// then serves as {reg_id} in both register templates.
		super.importDataFromTablesAdditionalSql(db);
		MetadataBase metadata_ = SbLiteErp.getMetadataManager().getMetadata(
				"purchase", MetadataTypes.DOCUMENT);
		long reg_id = metadata_.getId();
		// The stock register template also receives the physical items table name through
		// {doc_destination_items}.
		String sql = Utils.readRawTextFile(StartEnvironment.getActivity(),
				R.raw.sql_register_rest_items_insert);
		sql = sql.replace("{reg_id}", String.valueOf(reg_id));
		sql = sql.replace("{first_new_imported_id}",
				String.valueOf(nextDestinatinTableId));
		// Stock entries for a purchase use direction 1.
		sql = sql.replace("{direction}", "1");
		sql = sql.replace("{doc_destination_items}", LiteErp.getDbHelper()
				.getTableName(this.getDocItemsTable()));
		sql = sql.replace("{doc_destination}", getDestinationTableName());

		String debtsSql = Utils.readRawTextFile(
				StartEnvironment.getActivity(),
				R.raw.sql_register_debts_insert);
		debtsSql = debtsSql.replace("{reg_id}", String.valueOf(reg_id));
		debtsSql = debtsSql.replace("{first_new_imported_id}",
				String.valueOf(nextDestinatinTableId));
		// Debts for a purchase use direction -1, the opposite sign to the stock entries. In the
		// payment import, a payment against a purchase gets 1.
		debtsSql = debtsSql.replace("{direction}", "-1");
		debtsSql = debtsSql.replace("{doc_destination}", getDestinationTableName());

		// Stock rows are inserted before debt rows.
		db.execSQL(sql);
		db.execSQL(debtsSql);
	}

	@Override
	protected void checkImportedData(SQLiteDatabase db){
		// Selects each stockroom_id in the staging table that has no match in ref_stockrooms, once
		// per id.
		String sql = "select [stockroom_id] as [code] from {import_doc_tabl} where [stockroom_id] not in (select [code] from ref_stockrooms) group by [stockroom_id]";
		ArrayList<ValueListTable> notSyncedRefsCodes = checkNotImportedData(db, sql);
		// Any missing stockroom skips the base check and appends a localized message naming the
		// agent and the missing codes to outPutJournal.
		if(notSyncedRefsCodes.size() > 0){
			String notSyncedCounterparts = Utils.getLocaleString(R.string.sync_order_not_imported_data_error_by_stockrooms_template);			
			notSyncedCounterparts = 
					notSyncedCounterparts.replace("{agent}", agentCode).replace("{refs_to_add}", getNotSyncRefs(notSyncedRefsCodes));
			outPutJournal.append(notSyncedCounterparts);
		}
		else
			super.checkImportedData(db);
	}
}
