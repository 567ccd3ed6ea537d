/*
 * Produces the journal's SQL by reading a raw SQL script and filling its placeholders. The
 * document name fills {doc_type}, and the related-reference SELECT built for the document's table
 * class fills {sql_tbl_to_add_rest}. The document table name fills both {mtbl} and {as_doc_tbl},
 * and {agent_code} becomes the literal column name agent_code.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.models.JournalModel;

public class PaydItemsJournalModel extends JournalModel {

	public PaydItemsJournalModel(Journal paramMetadata) {
		super(paramMetadata);
	}

	@Override
	public String getSQLTemplate() {
		String tableName = LiteErpOrmHelper.getTableName(getMetadata().getDocument().getTableClass());
		
		String selectDocItems = ReferenceRelationSqlManager.GetSqlByTableclass(getMetadata().getDocument().getTableClass(), "", "");
		
		// тут получим таблицу
		String sqlToSelect = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_doc_payd_sum);

		String resSql = sqlToSelect
				.replace("{doc_type}", getMetadata().getDocument().getName())
				.replace("{sql_tbl_to_add_rest}", selectDocItems)
				.replace("{mtbl}", tableName)
				.replace("{agent_code}", "agent_code")
				.replace("{as_doc_tbl}", tableName);
		return resSql;
	}

}
