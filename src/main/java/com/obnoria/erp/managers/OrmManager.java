/*
 * Registers table classes and hands out one EmptyTableDao per table class, created on first
 * request and reused afterwards.
 */
package com.obnoria.erp.managers;

import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrmManager {
	    private List<Class<?>> tablesClasses;

	    protected HashMap<Class<? extends EmptyTable>, EmptyTableDao> tablesDaoInstance;
	    
	    public OrmManager()
	    {
	    	tablesClasses = new ArrayList<Class<?>>();
	    	tablesDaoInstance = new HashMap<Class<? extends EmptyTable>, EmptyTableDao>();
	    }

	    /**
	     * Returns this so registrations can be chained. The same class may be added more than
	     * once.
	     */
	    public OrmManager addTableClass(Class<? extends EmptyTable> tableClass)
	    {
	        tablesClasses.add(tableClass);

	        return this;
	    }

	    public List<Class<?>> getTablesClasses(){
	        return tablesClasses;
	    }

	    /**
	     * Searches linearly by the name LiteErpOrmHelper derives from each class. The first match
	     * wins, and null means no registered class has that table name.
	     */
	    public Class<?> getModelClass(String tableName) {
	        for(Class<?> tableClass : tablesClasses) {
	            if(tableName.equals(LiteErpOrmHelper.getTableName(tableClass))) {
	                return tableClass;
	            }
	        }

	        return null;
	    }
	    
	    public EmptyTableDao getTableDaoInstance(Class<? extends EmptyTable> tableClass){
	        EmptyTableDao instance = tablesDaoInstance.get(tableClass);

	        // A class mapped to a null value is treated as missing and gets a fresh instance. A
	        // class need not be registered through addTableClass to get a DAO.
	        if (instance == null){
	            if (tablesDaoInstance.containsKey(tableClass)){
	                tablesDaoInstance.remove(tableClass);
	            }

	            instance = new EmptyTableDao(tableClass);
	            tablesDaoInstance.put(tableClass, instance);
	        }

	        return instance;
	    }
}
