/*
 * Metadata activity for reports; it narrows getModel and getMetadata to ReportModel and Report.
 */
package com.obnoria.erp.activities;

import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.models.ReportModel;

public class ReportActivity extends MetadataBaseActivity<ReportModel, Report> {


	@Override
	public ReportModel getModel() {
		return super.getModel();
	}

	@Override
	public Report getMetadata() {
		return super.getMetadata();
	}


}
