/*
 * Common report model that only passes its metadata to ModelBase.
 */
package com.obnoria.erp.models;

import com.obnoria.erp.metadata.MetadataBase;

/**
 * Model of common report
 */
public class ReportModel extends ModelBase {
	
	public ReportModel(MetadataBase metadata) {
		super(metadata);
	}
}
