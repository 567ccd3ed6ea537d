/*
 * Base class for data-access models: each instance lazily gets the shared ORMLite helper from
 * LiteErp and caches one Dao for its entity type. Subclasses supply the entity class through
 * getDaoClass. An optional DatabaseTableConfig takes priority over that class when the Dao is
 * built. The column helpers read field metadata from the cached Dao.
 */
package com.obnoria.erp.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDaoModel<TData> {
	/**
	 * Returned by getTableIndex when no field matches.
	 */
	public static final int INVALID_INDEX = -1;
	private LiteErpOrmHelper helperInstance;
	private Dao<TData, Long> daoModel;
	private DatabaseTableConfig<TData> specificDatabaseTableConfig;

	/**
	 * Cached after the first call; finalize clears the cache so the next call fetches the helper
	 * from LiteErp again.
	 */
	protected LiteErpOrmHelper getHelper() {
		if (helperInstance == null) {
			helperInstance = LiteErp.getDbHelper();
		}
		return helperInstance;
	}

	protected abstract Class<TData> getDaoClass();

	/**
	 * The Dao is built once and then reused, so setSpecificTableConfig only matters if it is
	 * called before the first getDao. On SQLException the error is logged and the field stays
	 * null, so a later call tries again.
	 */
	public Dao<TData, Long> getDao() {
		if (daoModel == null) {
			try {
				// A closed writable database releases the helper and clears the cached reference
				// before the Dao is built.
				if(!getHelper().getWritableDatabase().isOpen()){
					Log.i("finilizeDb", "db is not open and will finilize");
					finalize();
				}
				if (specificDatabaseTableConfig != null) {
					daoModel = DaoManager.createDao(getHelper().getConnectionSource(), specificDatabaseTableConfig);
				} else {
					daoModel = DaoManager.createDao(getHelper().getConnectionSource(), getDaoClass());
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e("EroorRetriveDaOobject", "Error occurs when retrive dao object for class " + getDaoClass().getName() + ". Exception :" + e.getMessage());
			}
		}
		return daoModel;
	}

	/**
	 * Matches the Java field name, not the column name, and returns its position in the Dao's
	 * field-type array; for example, the third field gives 2.
	 */
	public int getTableIndex(String fieldName) {
		BaseDaoImpl<TData, Long> dao = (BaseDaoImpl<TData, Long>) getDao();
		FieldType[] fields = dao.getTableInfo().getFieldTypes();
		for (int i = 0; i < fields.length; i++) {
			if (fieldName.equals(fields[i].getFieldName()))
				return i;
		}
		return INVALID_INDEX;
	}

	public List<String> getTableColumns() {
		BaseDaoImpl<TData, Long> dao = (BaseDaoImpl<TData, Long>) getDao();
		List<String> columns = new ArrayList<String>();
		FieldType[] fields = dao.getTableInfo().getFieldTypes();
		for (FieldType fieldType : fields) {
			columns.add(fieldType.getColumnName());
		}
		return columns;
	}

	public boolean hasColumn(String name) {
		BaseDaoImpl<TData, Long> dao = (BaseDaoImpl<TData, Long>) getDao();
		return dao.getTableInfo().hasColumnName(name);
	}

	@Override
	public void finalize() {
		LiteErpOrmHelper.releaseHelper();
		helperInstance = null;
	}

	/**
	 * Derived from getDaoClass only, so any specific table config is not reflected here.
	 */
	public String getTableName() {
		return LiteErpOrmHelper.getTableName(getDaoClass());
	}

	public void setSpecificTableConfig(DatabaseTableConfig<TData> specificTableConfig) {
		this.specificDatabaseTableConfig = specificTableConfig;
	}
}
