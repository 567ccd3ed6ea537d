/*
 * Builds the charges report SQL by expanding two raw SQL templates, a header and a per-charge
 * union branch, with one column per charge row in the charges reference. The monthly templates
 * serve the main and parent queries, and the daily templates serve the flat query. The parent form
 * also adds a bound code filter. When there are no charges, or reading them throws, every variant
 * ends up as an empty string.
 */
package com.quavera.smartbusiness.models;

import com.j256.ormlite.dao.Dao;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ChargesTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.models.ReportTableModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChargesReportModel extends ReportTableModel{

	public ChargesReportModel(Report metadata) {
		super(metadata);
	}

	/**
	 * Returns all charge rows, or an empty list when the query throws.
	 */
	public List<EmptyTable> getCharges(){
		Dao<EmptyTable, Long> dao = LiteErp.getOrmManager().getTableDaoInstance(ChargesTable.class).getDao();
		List<EmptyTable> result = new ArrayList<EmptyTable>();
		try {
			result = dao.queryForAll();
		} catch (SQLException e) {
			//do nothing
		}
		return result;
	}
	
	/**
	 * For example, take charges with ids 1 and 2, codes "a" and "b", and names "Alpha" and "Beta".
	 * The header fields become "sum([a]) as [Alpha],sum([b]) as [Beta],(sum([a]) + sum([b])) as
	 * [charge_sum],". The unions become the union template filled with "sum([sum]) as [a],0 as
	 * [b]," and chargetype 1, then " UNION ALL ", then the template filled with "0 as
	 * [a],sum([sum]) as [b]," and chargetype 2.
	 */
	protected String getReportSql(String unionMomthlyTemplate, String headerMonthlyTemplate){
		final String unionAll = " UNION ALL ";
		Dao<EmptyTable, Long> dao = LiteErp.getOrmManager().getTableDaoInstance(ChargesTable.class).getDao();
		try {
			List<EmptyTable> allCharges = dao.queryForAll();
			if (allCharges.size() > 0 ){
				int index = 0;
				StringBuilder headerAllSumFieldsSql = new StringBuilder();
				StringBuilder headerAllChargesSumSql = new StringBuilder("(");
				for (EmptyTable charge : allCharges)
				{
					index += 1;
					//get fields for header select
					headerAllSumFieldsSql.append("sum([{charge_code}]) as [{chargeName}],"
							.replace("{charge_code}", ((ChargesTable) charge).getCode())
							.replace("{chargeName}", ((ChargesTable) charge).getName()));

					//get fields for sum of all charges in group by clause
					headerAllChargesSumSql.append("sum([{charge_code}])"
							.replace("{charge_code}", ((ChargesTable) charge).getCode()));
					// index runs from 1 to the charge count, so only the last charge closes the
					// parenthesis and adds the total column, while earlier ones add " + ".
					if (index < allCharges.size()){
						headerAllChargesSumSql.append(" + ");
					}else{
						headerAllChargesSumSql.append(") as [charge_sum],");
					}
				}
				StringBuilder unionAllSql = new StringBuilder();
				int unionIndex = 0;
				for (EmptyTable charge : allCharges)
				{
					unionIndex += 1;
					//Generate fields of charges union select
					StringBuilder sumFields = new StringBuilder();
					for (EmptyTable chargToGenerateSum : allCharges)
					{
						// Each branch puts the real sum only in its own charge's column and 0 in
						// every other column. This way all branches list the same code-named
						// columns in the same order, which UNION ALL needs.
						if (charge.getId() == chargToGenerateSum.getId()){
							sumFields.append("sum([sum]) as [{chargeName}],"
									.replace("{chargeName}", ((ChargesTable) charge).getCode()));
						}else{
							sumFields.append("0 as [{chargeName}],"
									.replace("{chargeName}", ((ChargesTable)chargToGenerateSum).getCode()));
						}
					}
					unionAllSql.append(unionMomthlyTemplate
							.replace("{as_charges_sum_fields}", sumFields.toString())
							.replace("{chargetype}", String.valueOf(charge.getId())));
					// The separator goes only between branches, never after the last one.
					if (unionIndex < allCharges.size()){
						unionAllSql.append(unionAll);
					}
				}
				// The combined total column is placed after all per-charge columns in the header
				// field list.
				headerAllSumFieldsSql = headerAllSumFieldsSql.append(headerAllChargesSumSql.toString());
				return headerMonthlyTemplate
						.replace("{unions}", unionAllSql.toString())
						.replace("{union_sum_fields}", headerAllSumFieldsSql.toString());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	public String getSQLTemplate() {
		//get template for monthly report
		String unionMomthlyTemplate =   Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_charges_report_monthly_union_sql);
		String headerMonthlyTemplate =   Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_charges_monthly_header_sql);
		return getReportSql(unionMomthlyTemplate, headerMonthlyTemplate);
	}

	@Override
	public String getSQLNotHierarhyTemplate() {
		String unionDailyTemplate =   Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_charges_daily_union_sql);
		String headerDailyTemplate =   Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_charges_daily_header_sql);
		return getReportSql(unionDailyTemplate, headerDailyTemplate);
	}
	
	@Override
	public String getSQLParentTemplate() {
		// The monthly SQL is narrowed by a condition on [code] whose value is bound to the ?
		// placeholder.
		return getSQLTemplate().replace("{where_to_replace}", " [code] = ? ");
	}

}
