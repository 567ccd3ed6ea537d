/*
 * Builds item-flow report SQL from raw templates for a chosen document type, which defaults to
 * "order". Each template first gets {reg_id} set to the payment document's metadata id.
 * replaceTemplate then fills in the table names of the chosen document and of its "items"
 * subtable. The parent variant also adds a bound code filter.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.ReportTableModel;

public class ItemsFlowByTPReportModel extends ReportTableModel {
	/**
	 * Document metadata name for the report; null or empty selects "order".
	 */
	private String documentForReport;
	
	public ItemsFlowByTPReportModel(Report metadata) {
		super(metadata);		
	}

	/**
	 * The choice is read anew on every SQL build, so it applies to the next template requested.
	 */
	public void setDocumentForItemsFlow(String doc){
			documentForReport = doc;
	}
	
	public Document getdocumentForReport(){
		
		return 
		MetadataHelper.getDocument(Utils.isNullOrEmpty(documentForReport) ? "order": documentForReport);
	}
	
	private String replaceTemplate(String template){
		Document docForflow = getdocumentForReport();
		// Assumes the chosen document defines a subtable named "items", whose table name fills
		// {doc_items_sql}.
		SubTable items = docForflow.getSubTable("items");
		
		
		return template.replace("{doc_sql}", LiteErpOrmHelper.getTableName(docForflow.getTableClass()))
						.replace("{doc_items_sql}", LiteErpOrmHelper.getTableName(items.getTableClass()));
	}
	@Override
	public String getSQLTemplate() {
		String sqlTemplate =	Utils.readRawTextFile(LiteERPActivity.getActivity(),
								R.raw.sql_items_by_tp_all_tps_sql);
		
		sqlTemplate = sqlTemplate.replace("{reg_id}", String.valueOf(MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment")));
		
		return replaceTemplate(sqlTemplate);
	}
	
	@Override
	public String getSQLNotHierarhyTemplate() {
		return replaceTemplate(Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_items_by_tp_template)
				.replace("{reg_id}", String.valueOf(MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment"))));
	}
	
	@Override
	public String getSQLParentTemplate() {
		return replaceTemplate(Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_items_by_tp_all_tps_sql)
				.replace("{reg_id}", String.valueOf(MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment")))
				.replace("{where_to_replace}", " [code] = ? "));
	}
}
