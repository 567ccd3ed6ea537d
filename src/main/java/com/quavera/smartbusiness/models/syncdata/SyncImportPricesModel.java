/*
 * Imports price categories from sync XML. getItem copies each row's code, name and valuta_code
 * into an ImportPricesTable, and the base class moves staged rows to the destination table with
 * the insert or update SQL built here.
 */
package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.sync.ImportPricesTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import org.w3c.dom.Node;

public class SyncImportPricesModel extends SyncXmlImportBaseModel {

	public SyncImportPricesModel(MetadataBase metaDataModel) {
		super(metaDataModel);
	}

	@Override
	protected String getInsertToImportTableSql() {
		// Uses the plain table-insert template, which needs only the destination name and the
		// staged select as a parenthesised subquery.
		String s = Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_import_table_insert);
		s = s.replace("{distination_tbl}", getDestinationTableName());

		s = s.replace(
				"{import_table}",
				"("
						+ ReferenceRelationSqlManager.GetSqlByTableclass(
								getImportSrcTable(), null, null) + ")");
		return s;
	}

	@Override
	protected String getUptadeSql(String[] columns) {
		// Matches existing destination rows to staged rows on the code column.
		return getUpdateStatement(
				getDestinationTableName(),
				"("
						+ ReferenceRelationSqlManager.GetSqlByTableclass(
								getImportSrcTable(), null, null) + ")",
				columns, "code");
	}

	@Override
	protected Class<? extends EmptyTable> getImportSrcTable() {
		return ImportPricesTable.class;
	}

	@Override
	protected EmptyTable getItem(Node row) {
		ImportPricesTable itemToReturn = new ImportPricesTable();
		itemToReturn.setCode(getDataFromFields(row, "code"));
		itemToReturn.setName(getDataFromFields(row, "name"));
		// valuta_code is stored through setBaseValuta.
		itemToReturn.setBaseValuta(getDataFromFields(row, "valuta_code"));
		return itemToReturn;
	}

}
