/*
 * Journal metadata that stores one document name and resolves it to Document metadata through
 * MetadataHelper on each call.
 */
package com.obnoria.erp.metadata;

import com.obnoria.erp.helpers.MetadataHelper;

public class Journal extends MetadataBase {
	private String documentName;
	public Journal() {
		super(MetadataTypes.JOURNAL);
	}
	
	public String getDocumentName() {
		return documentName;
	}
	
	public void setDocumentName(String value) {
		documentName = value;
	}
	
	public Document getDocument() {
		return  MetadataHelper.getDocument(documentName);
	}

}
