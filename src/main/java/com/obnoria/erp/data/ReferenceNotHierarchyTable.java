/*
 * Contract for flat reference rows that add a name on top of CodeTable.
 */
package com.obnoria.erp.data;

public interface ReferenceNotHierarchyTable<T extends EmptyTable> extends CodeTable{
	
	public static final String NAME = "name";
	
	public static final String CODE_PREFIX = "sb_";

	String getName();
	
	ReferenceNotHierarchyTable setName(String title);

}
