/*
 * Builds the debts report SQL, listing every counterpart from the reference SQL left-joined on
 * counterpart id to debt totals read from a raw SQL file.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.models.ReportTableModel;

public class DebtsReportModel extends ReportTableModel {

	public DebtsReportModel(Report metadata) {
		super(metadata);
	}

	@Override
	public String getSQLTemplate() {
		
		// The left join plus ifnull keeps counterparts that have no debts and shows them with
		// debts_sum 0.
		String sql = new String("SELECT ref_counterparts.*, ifnull(debts.[debts_sum], 0) as debts_sum from " + 
									"({ref_counter_sql}) as ref_counterparts "+
									"left join ({debts_sql}) as debts on " +
										"debts.[counterpart_id] = ref_counterparts.[_id]");
		String restTotalsSql =  Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_debts_totals);	
		// The counterpart SQL comes from ReferenceRelationSqlManager for CounterpartsTable, with
		// both extra arguments passed as null.
		return sql.replace("{debts_sql}", restTotalsSql).replace("{ref_counter_sql}", ReferenceRelationSqlManager.GetSqlByTableclass(CounterpartsTable.class, null, null));
	}
	
	
}
