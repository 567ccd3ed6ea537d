/*
 * Supplies financial result report SQL from raw templates. In each one, {reg_id} is set to the
 * metadata id of the "payment" document. The monthly file serves both the main and the parent
 * query, while the flat query reads a separate template.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.models.ReportTableModel;

public class FinResultReportModel extends ReportTableModel{

	public FinResultReportModel(Report metadata) {
		super(metadata);
	}

	@Override
	public String getSQLTemplate() {
		
		String sqlTemplate = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_fin_res_monthly_sql);
		return sqlTemplate.replace("{reg_id}", String.valueOf(MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment")));
	}
	
	@Override
	public String getSQLNotHierarhyTemplate() {
		return Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_financial_results_template)
				.replace("{reg_id}", String.valueOf(MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment")));
	}
	@Override
	public String getSQLParentTemplate() {
		// Same file and {reg_id} value as getSQLTemplate. {where_to_replace} becomes a condition
		// on [code] whose value is bound to the ? placeholder.
		return Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_fin_res_monthly_sql)
				.replace("{reg_id}", String.valueOf(MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment")))
				.replace("{where_to_replace}", " [code] = ? ");
	}
	
}
