/*
 * Turns payment rows from sync XML into payment documents and posts matching entries to the debts
 * register. indexFields reads the agent code from the element enclosing the rows. getItem then
 * builds one ImportPaymentsTable per row, stamped with that agent and with its date moved by a
 * fixed hour offset. After the base class copies staged rows with the SQL from
 * getInsertToImportTableSql, importDataFromTablesAdditionalSql runs the debts insert.
 * checkImportedData reports counterpart codes unknown to ref_counterparts instead of running the
 * base check.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.Constants;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.StartEnvironment;
import com.quavera.smartbusiness.data.sync.ImportPaymentsTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncImportPaymentsDocModel extends SyncXmlImportBaseModel {

	public SyncImportPaymentsDocModel(MetadataBase metaDataModel) {
		super(metaDataModel);
	}

	/**
	 * Set by indexFields and read by getItem and checkImportedData. It is null until indexFields
	 * has run.
	 */
	protected String agentCode;

	@Override
	protected String getInsertToImportTableSql() {
		// Fills the sql_import_docs_insert template with three values: the destination name, the
		// physical staging table name, and the staging select wrapped in parentheses so it works
		// as a subquery.
		String s = Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_import_docs_insert);
		s = s.replace("{distination_tbl}", getDestinationTableName());
		s = s.replace("{import_src_tbl}", LiteErp.getDbHelper()
				.getTableName(getImportSrcTable()));
		s = s.replace(
				"{import_table}",
				"("
						+ ReferenceRelationSqlManager.GetSqlByTableclass(
								getImportSrcTable(), null, null) + ")");
		return s;
	}

	@Override
	protected void indexFields(Node rows) {
		// The agent code sits on the element that encloses the rows, not on each row, so it is
		// read once per rows node.
		agentCode = ((Element) rows.getParentNode()).getAttribute("agent");
	}

	@Override
	protected Class<? extends EmptyTable> getImportSrcTable() {
		return ImportPaymentsTable.class;
	}

	@Override
	protected EmptyTable getItem(Node row) {
		ImportPaymentsTable itemToReturn = new ImportPaymentsTable();
		itemToReturn.setNumber(getDataFromFields(row, "number"));
		itemToReturn.setAgentCode(agentCode);
		itemToReturn.setSyncStatus(1);
		itemToReturn.counterpart_id = getDataFromFields(row,
				"counterpart_code");
		itemToReturn.setInfo(getDataFromFields(row, "info"));
		itemToReturn.setSaveDateTime(getDataFromFields(row, "save_date_time"));
		itemToReturn.setDateTime(getDataFromFields(row, "date_time"));

		// getDateTime must already hold the value set just above, so this block has to stay after
		// that setter. The value goes through Utils.getDateWithoutHS, then gets
		// Constants.Keys.HOURS_FOR_DATE_DAY_REPORT hours added in the device's default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(Utils.getDateWithoutHS(new Date(itemToReturn
				.getDateTime()))));
		cal.add(Calendar.HOUR_OF_DAY, Constants.Keys.HOURS_FOR_DATE_DAY_REPORT);
		
		itemToReturn.setDateTime(cal.getTimeInMillis());
		itemToReturn.setSum(getDataFromFields(row, "sum"));
		itemToReturn.setBaseDocType(getDataFromFields(row, "base_doc_type"));
		itemToReturn.setBaseDoc(getDataFromFields(row, "base_doc"));
		itemToReturn.setGuid_id(Utils.tryParseUUID(getDataFromFields(row,
				"guid_id")));
		itemToReturn.base_doc_guid_id = Utils.tryParseUUID(getDataFromFields(
				row, "base_doc_guid_id"));
		return itemToReturn;
	}

	@Override
	protected void importDataFromTablesAdditionalSql(SQLiteDatabase db) {
		// The base class's additional SQL runs before the debts insert.
		super.importDataFromTablesAdditionalSql(db);
		MetadataBase metadata_ = SbLiteErp.getMetadataManager().getMetadata(
				"payment", MetadataTypes.DOCUMENT);
		long reg_id = metadata_.getId();
		// Sets the direction for the debts template. A payment whose base_doc_type is 'purchase'
		// gets 1. Any other value, including NULL (NULL = 'purchase' is not true), gets -1.
		String sql = "case when [base_doc_type] = 'purchase' then 1 else -1 end as [direction]";
		String debtsSql = Utils.readRawTextFile(StartEnvironment.getActivity(),
				R.raw.sql_register_debts_insert);
		debtsSql = debtsSql.replace("{reg_id}", String.valueOf(reg_id));
		debtsSql = debtsSql.replace("{first_new_imported_id}",
				String.valueOf(nextDestinatinTableId));
		debtsSql = debtsSql.replace("{direction}", sql);
		debtsSql = debtsSql.replace("{doc_destination}", getDestinationTableName());	
		db.execSQL(debtsSql);
	}
	
	@Override
	protected void checkImportedData(SQLiteDatabase db){
		// Lists each counterpart code in the staging table that has no match in ref_counterparts;
		// group by returns each code once.
		String sql = "select [counterpart_id] as [code] from {import_doc_tabl} where [counterpart_id] not in (select [code] from ref_counterparts) group by [counterpart_id]";
		sql = sql.replace("{import_doc_tabl}", LiteErp.getDbHelper().getTableName(getImportSrcTable()));
		ArrayList<ValueListTable> notSyncedRefsCodes = checkNotImportedData(db, sql);
		// If any code is missing, a localized message with the agent and the missing codes is
		// appended to outPutJournal and the base check is skipped.
		if(notSyncedRefsCodes.size() > 0){
			String notSyncedCounterparts = Utils.getLocaleString(R.string.sync_order_not_imported_data_error_by_counterparts_template);			
			notSyncedCounterparts = 
					notSyncedCounterparts.replace("{agent}", agentCode).replace("{refs_to_add}", getNotSyncRefs(notSyncedRefsCodes));
			outPutJournal.append(notSyncedCounterparts);
		}else
			super.checkImportedData(db);
	}

}
