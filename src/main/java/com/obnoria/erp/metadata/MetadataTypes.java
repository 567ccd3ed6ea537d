/*
 * Kinds of metadata element, each with a fixed integer code that getValue returns.
 */
package com.obnoria.erp.metadata;

public enum MetadataTypes {
	REFERENCE(1),
	DOCUMENT(2),
	JOURNAL(3),
	REGISTER(4),
	REPORT(5),
	METADATA_USEABLE(6)
	;
	
	private final int id;

	MetadataTypes(int id) { 
		this.id = id; 
	}
	
	public int getValue() { 
		return id; 
	}
}
