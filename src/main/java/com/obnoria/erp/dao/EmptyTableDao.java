/*
 * A BaseDaoModel over EmptyTable whose concrete subclass is chosen at run time, given either as a
 * Class or by its fully qualified name.
 */
package com.obnoria.erp.dao;

import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

public class EmptyTableDao extends BaseDaoModel<EmptyTable> {

	Class<? extends EmptyTable> clazz;
	/**
	 * An unknown class name is logged and rethrown as IllegalArgumentException, so the object is
	 * never built without a class.
	 */
	public EmptyTableDao(String className) {
			try {
				clazz = (Class<? extends EmptyTable>) Class.forName(className);
			} catch (ClassNotFoundException e) {
				 String msg = "Class not found: " + className;
				 Logger.error(TableTreeLayout.class.getName(), msg);
				 throw new IllegalArgumentException(msg);
			}
	}
	
	public EmptyTableDao(Class<? extends EmptyTable>clazz) {
		this.clazz = clazz;
	}
	
	@Override
	public Class<EmptyTable> getDaoClass() {
		return (Class<EmptyTable>) clazz;
	}

}
