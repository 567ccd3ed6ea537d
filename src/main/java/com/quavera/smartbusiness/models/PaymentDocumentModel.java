/*
 * Drives payment documents. It toggles the send and sync flags and looks up the purchase or sale a
 * payment is based on by GUID. On posting it writes one debts register record. New documents get
 * the configured export prefix and a random GUID. A static helper removes every payment whose
 * send_status is 1 in one transaction.
 */
package com.quavera.smartbusiness.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quavera.smartbusiness.Constants;
import com.quavera.smartbusiness.data.documents.PaymentsTable;
import com.quavera.smartbusiness.data.documents.PurchasesTable;
import com.quavera.smartbusiness.data.documents.SalesTable;
import com.quavera.smartbusiness.data.registers.DebtsTable;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.models.DocumentModel;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PaymentDocumentModel extends DocumentModel implements Sendable {

	@Override
	public void invertSendStatus(ChangeStatus newStatus)
			throws DocumentException {
		checkTable();

		PaymentsTable table = getTable();
		// The send flag treats null like 0 and turns it into 1, and any other value becomes 0; the
		// sync flag is read as a boolean but set as 0 or 1.
		if (newStatus == ChangeStatus.Export) {
			table.setSendStatus(table.getSendStatus() == null ? 1 : table.getSendStatus() == 0 ? 1 : 0);
		}

		if (newStatus == ChangeStatus.Sync) {
			table.setSyncStatus(table.getSyncStatus() ? 0 : 1);
		}
	}

	public DocumentTable getBaseDocumentDetails() {
		EmptyTableDao baseDocDao = null;
		
		// Only the base types "purchase" and "sale" pick a DAO, so any other value, or none, makes
		// the method return null.
		if("purchase".equals(getTable().getBaseDocType()))
			baseDocDao = LiteErp.getOrmManager().getTableDaoInstance(PurchasesTable.class);
		
		if("sale".equals(getTable().getBaseDocType()))
			baseDocDao = LiteErp.getOrmManager().getTableDaoInstance(SalesTable.class);
		
		if(baseDocDao != null){
			QueryBuilder<EmptyTable, Long> query = baseDocDao.getDao().queryBuilder();
	
			try {
				List<EmptyTable> baseDocDetails = query.where()
						.eq("guid_id", getTable().getBaseDocGuidId()).query();
				// Returns the first row whose guid_id matches; with no match, or when the query
				// throws (the error is logged), the result is null.
				if(baseDocDetails.size() > 0)
					return (DocumentTable) baseDocDetails.get(0);
			} catch (SQLException e) {
				Logger.exception(e);
			}
		}
		
		return null;
	}
	
	public PaymentDocumentModel(Document paramMetadata) {
		super(paramMetadata);
	}

	public static void deleteSendDocuments(){
		SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
		// The transaction was marked successful, so endTransaction commits the delete.
		db.beginTransaction();
		db.delete(LiteErpOrmHelper.getTableName(PaymentsTable.class),
				String.format("%s =  ?", "send_status"),
				new String[] {"1"});
		db.setTransactionSuccessful();
		db.endTransaction();
		
	}
	@Override
	public PaymentsTable getTable() {
		return (PaymentsTable) super.getTable();
	}

	public PaymentDocumentModel() {
		super(LiteErp.getMetadataManager().getDocuments()
				.get("payment"));
    	
    }
	
	@Override
	public void onActs() {
		PaymentsTable docTable = getTable();

		DebtsTable regDebts = createPaymenDebtstRegister(docTable);
		
		addRegisterRecord(regDebts);
	}

	public static DebtsTable createPaymenDebtstRegister(
			PaymentsTable tableForRegister) {
		DebtsTable record = new DebtsTable();
		// A purchase-based payment writes direction +1 and any other base type writes -1; a null
		// base type throws NullPointerException here.
		if (tableForRegister.getBaseDocType().equals("purchase"))
			record.setDirection(1);
		else
			record.setDirection(-1);

		record.setCounterpart(tableForRegister.getCounterpart());
		Calendar cal = Calendar.getInstance();
		// The record time is the document date after Utils.getDateWithoutHS, shifted forward by
		// HOURS_FOR_DATE_DAY_REPORT hours.
		cal.setTime(new Date(Utils.getDateWithoutHS(new Date(tableForRegister
				.getDateTime()))));
		cal.add(Calendar.HOUR_OF_DAY,
				Constants.Keys.HOURS_FOR_DATE_DAY_REPORT);
		record.setDatetime(cal.getTimeInMillis());
		record.setSum(tableForRegister.getSum());
		return record;
	}
	
	@Override
	public void newDocument() throws DocumentException {
		super.newDocument();

		// The cast requires the settings registered under "EXPORT_DOCS_SETTINGS" to be an
		// ExportDocumentsSettings instance.
		ExportDocumentsSettings settings = (ExportDocumentsSettings) LiteErp
				.getConfiguration().getSettingsManager()
				.getSettingsInstance("EXPORT_DOCS_SETTINGS");
		getTable().setAgentCode(settings.getExportPrefix());
		
		// getBaseDocumentDetails finds documents by their guid_id, so this GUID is assigned here,
		// after the base model has created the record.
		getTable().setGuid_id(UUID.randomUUID());
	}

}
