/*
 * Adds a table class to MetadataBase; it may be null, and MetadataValidator decides for each kind
 * whether that is allowed.
 */
package com.obnoria.erp.metadata;

import com.obnoria.erp.data.EmptyTable;

public abstract class MetadataWithTable extends MetadataBase
{
	private Class<? extends EmptyTable> tableClass;

	public MetadataWithTable(MetadataTypes type)
	{
		super(type);
	}

	public Class<? extends EmptyTable> getTableClass()
	{
		return this.tableClass;
	}

	public void setTableClass(Class<? extends EmptyTable> tableClass)
	{
		this.tableClass = tableClass;
	}
}
