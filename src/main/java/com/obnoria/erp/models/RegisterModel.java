package com.obnoria.erp.models;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.annotations.RegisterField;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.RegisterTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.metadata.Register;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Model for register
 */
public class RegisterModel extends ModelBase {

	/**
	 * Cached register records
	 */
	private List<RegisterTable> records = new ArrayList<RegisterTable>();
	/** One writer thread: register deletes and creates run in the order they are called */
	private static final Executor WRITER = Executors.newSingleThreadExecutor();
	/**
	 * Fields in DB table register marked as dimensions (without getter/setter) 
	 */
	private Map<String, ReflectionField> reflectionDimensions;
	/**
	 * Fields in DB table register marked as resources (without getter/setter)
	 */
	private Map<String, ReflectionField> reflectionResources;
	/**
	 * Totals table suffix
	 */
	public static final String TOTAL_SUFFIX = "_totals";

	public RegisterModel(Register metadata) {
		super(metadata);
	}

	@Override
	public Register getMetadata() {
		return (Register) super.getMetadata();
	}

	/* =========================================CRUD====================================== */
	/**
	 * Delete all registrators records
	 * @param registrator
	 * @param registratorObjectId
	 * @throws SQLException 
	 */
	public void deleteRegistratorRecords(final long registrator, final long registratorObjectId) throws SQLException {
		// The delete runs on the writer thread inside one transaction and the method waits for it to
		// finish; failures are logged, shown as a toast and thrown to the caller.
		try {
			runOnWriter(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					deleteRegistratorRecordsRequests(registrator, registratorObjectId);
					return null;
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SQLException(e);
		} catch (ExecutionException e) {
			SQLException error = e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
			Logger.exception(error);
			LiteErp.showToast("Error while deleting register records. See LogCat for details.", Toast.LENGTH_LONG);
			throw error;
		}
	}
	
	/**
	 * Runs work in one transaction on the writer thread and waits for it; its failure comes back as
	 * the ExecutionException's cause.
	 */
	private static void runOnWriter(final Callable<Void> work) throws InterruptedException, ExecutionException {
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				return TransactionManager.callInTransaction(LiteErp.getDbHelper().getConnectionSource(), work);
			}
		});
		WRITER.execute(task);
		task.get();
	}

	/** 
	 * SQL queries for deleteRegistratorRecords
	 * @param registrator
	 * @param registratorObjectId
	 * @throws SQLException 
	 */
	private void deleteRegistratorRecordsRequests(long registrator, long registratorObjectId) throws SQLException {
		// A fresh DAO is created for the register's own table class so the delete hits that
		// table's rows only.
		Dao<? extends RegisterTable, ?> dao = (Dao<? extends RegisterTable, ?>) DaoManager.createDao(LiteErp.getDbHelper().getConnectionSource(), getMetadata().getTableClass());
		DeleteBuilder<? extends RegisterTable, ?> deleteBuilder = dao.deleteBuilder();
		// Only rows matching both the registrator and its object id are removed, so other
		// documents' records stay untouched.
		deleteBuilder.where().eq("registrator_id", registrator).and().eq("registrator_object_id", registratorObjectId);
		deleteBuilder.delete();
	}

	/**
	 * Dimension columns in DB register table
	 * 
	 * @param metadata
	 * @return
	 */
	@Deprecated
	public static List<String> getDimensionColumns(Register metadata) {
		List<String> columns = new ArrayList<String>();
		getRegisterColumns(metadata.getTableClass(), RegisterField.FieldTypes.DIMENSION, columns);
		return columns;
	}

	/**
	 * Resource columns in DB register table
	 * 
	 * @param metadata
	 * @return
	 */
	@Deprecated
	public static List<String> getResourceColumns(Register metadata) {
		List<String> columns = new ArrayList<String>();
		getRegisterColumns(metadata.getTableClass(), RegisterField.FieldTypes.RESOURCE, columns);
		return columns;
	}

	private static void getRegisterColumns(Class<?> dataClass, RegisterField.FieldTypes fieldType, List<String> columns) {
		// Superclasses are walked first, stopping at RegisterTable, so inherited columns come
		// before the subclass's own and base register columns are never listed.
		if (dataClass.getSuperclass()!=null && !dataClass.getSuperclass().equals(RegisterTable.class)) {	//RecursionCall
			getRegisterColumns(dataClass.getSuperclass(), fieldType, columns);
		}
		for (Field field : dataClass.getDeclaredFields()) {
			DatabaseField dbField = field.getAnnotation(DatabaseField.class);
			// Fields without a DatabaseField annotation are not columns and are skipped.
			if (dbField == null) continue;
			RegisterField registerField = field.getAnnotation(RegisterField.class);
			// Every column field must also carry RegisterField, since its fieldType is read
			// without a null check.
			if (registerField.fieldType() == fieldType) {
				String column = dbField.columnName();
				// An empty columnName in the annotation means the column is named after the field.
				if (column == null || column.isEmpty()) column = field.getName();
				columns.add(column);
			}
		}
	}

	/**
	 * Add record for register. Need to select direction: income, outome etc.
	 * 
	 * @param rtable
	 */
	public void addRecordToCache(RegisterTable rtable) {
		// A direction of zero means it was never set; records are rejected here because the totals
		// multiply each resource by direction, so zero would add nothing.
		if (rtable.getDirection() == 0) {
			throw new IllegalArgumentException("Register direction isn't set");
		}
		records.add(rtable);

	}
	
	/**
	 * Clear cached records. Cannot revert.
	 */
	public void clearRecordsCache() {
		// A new list is assigned rather than clearing the old one, so a list already being
		// iterated is left intact.
		records = new ArrayList<RegisterTable>();
	}

	/**
	 * Update cached records in database
	 * 
	 * @param registrator
	 * @param registratorObjectId
	 * @param datetime
	 * @throws DocumentException
	 */
	public void createOrUpdateCachedRecords(final long registrator, final long registratorObjectId, final long datetime) throws DocumentException {
		// Writing happens on the writer thread (after any earlier delete) in one transaction and the method waits
		// for it; the cached records are taken here, so records added after this call belong to the next write.
		// A failure is logged, shown as a toast and thrown to the caller.
		final List<RegisterTable> batch = records;
		clearRecordsCache();
		try {
			runOnWriter(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					createCachedRecords(batch, registrator, registratorObjectId, datetime);
					return null;
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new DocumentException("Interrupted while creating register records", e);
		} catch (ExecutionException e) {
			Logger.exception(e);
			LiteErp.showToast("Error while creating or updating register records. See LogCat for details.", Toast.LENGTH_LONG);
			throw new DocumentException("Error while creating register records", e.getCause());
		}
	}
	
	/**
	 * Create register cached records in database. All registrator records must be deleted before add or update records.
	 * @param registrator - Document id
	 * @param registratorObjectId
	 * @param datetime - Document datetime (for register records)
	 * @throws SQLException 
	 */
	private void createCachedRecords(List<RegisterTable> batch, long registrator, long registratorObjectId, long datetime) throws SQLException {
		Dao<RegisterTable, Long> dao = (Dao<RegisterTable, Long>) DaoManager.createDao(LiteErp.getDbHelper().getConnectionSource(), getMetadata().getTableClass());
		for (RegisterTable record : batch) {
			// A datetime of zero means the record has none of its own and takes the document's
			// datetime.
			if (record.getDatetime() == 0) {
				record.setDatetime(datetime);
			}
			record.setRegistrator(registrator);
			record.setRegistratorObjectId(registratorObjectId);
			dao.create(record);
		}
		// The batch was taken from the cache before writing; if one create fails the transaction
		// rolls back.
	}
	
	/**
	 * Update record to register. 
	 * <p> !!! Be careful : It's can break totals in table !!!
	 * @param record
	 * @param registrator
	 * @param registratorObjectId
	 * @param datetime
	 * @throws SQLException
	 */
	public void updateRegisterRecords(RegisterTable record, long registrator, long registratorObjectId, long datetime) throws SQLException {
		// This uses the ORM manager's shared DAO, unlike the create and delete paths that build a
		// fresh one.
		Dao<EmptyTable, Long> dao = LiteErp.getOrmManager().getTableDaoInstance(getMetadata().getTableClass()).getDao();
		if (record.getDatetime() == 0) {
			record.setDatetime(datetime);
		}
		record.setRegistrator(registrator);
		record.setRegistratorObjectId(registratorObjectId);
		dao.update(record);
	}

	//TODO should be resolved once and for all
	//may be it can be removed
	private void getTotals(RegisterTable record) {
		String sql = "SELECT {res_funcs} FROM {total_table} WHERE {dim_conditions};";
		checkReflectionMaps();
		List<String> resFields = new ArrayList<String>();
		StringBuilder resFuncs = new StringBuilder();
		Iterator<ReflectionField> itRefField = reflectionResources.values().iterator();
		while (itRefField.hasNext()) {
			ReflectionField refField = itRefField.next();
			// Each resource becomes sum(column*direction), so opposite directions cancel in the
			// total.
			resFuncs.append("sum(").append(refField.column).append("*").append("direction").append(")").append(",");
			resFields.add(refField.name);
		}
		// Drops the trailing comma; with no resources this would remove nothing and fail on an
		// empty builder.
		resFuncs.deleteCharAt(resFuncs.length()-1);
		Map<String, String> dimValues = getFilledDimensions(record);
		StringBuilder dimConditions = new StringBuilder();
		Iterator<String> itDimValues = dimValues.keySet().iterator();
		while (itDimValues.hasNext()) {
			String key = itDimValues.next();
			String refColumn = reflectionDimensions.get(key).column;
			// Dimension values are escaped as SQL string literals; only dimensions that are
			// non-null on the record filter the query.
			dimConditions.append(refColumn).append("=").append(DatabaseUtils.sqlEscapeString(dimValues.get(key)));
			if (itDimValues.hasNext()) { 
				dimConditions.append(" AND ");
			} 
		}
		String tableName = LiteErpOrmHelper.getTableName(getMetadata().getTableClass());
		sql = sql.replace("{res_funcs}", resFuncs);
		sql = sql.replace("{total_table}", tableName+TOTAL_SUFFIX);
		sql = sql.replace("{dim_conditions}", dimConditions);
		SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToNext()) {
			int i=0;
			// Cursor column i matches resFields index i because both follow the same iteration
			// over reflectionResources.
			while (i<resFields.size()) {
				String refFieldName = resFields.get(i);
				try {
					Field field = record.getClass().getDeclaredField(refFieldName);
					field.setAccessible(true);
					field.setDouble(record, c.getDouble(i));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				i++;
			}
		}
		c.close();
	}

	/**
	 * Get dimension fields and it values
	 * @param record - Register table
	 * @return Map (key - dimension field, value - it value in string representation)
	 */
	public Map<String, String> getFilledDimensions(RegisterTable record) {
		checkReflectionMaps();
		Map<String,String> values = new HashMap<String, String>();
		// Null dimension values are left out of the map, so callers get only the dimensions that
		// are filled.
		for (ReflectionField refField : reflectionDimensions.values()) {
			Object value = null;
			try {
				Field field = record.getClass().getDeclaredField(refField.name);
				field.setAccessible(true);
				value = field.get(record);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (value != null) {
				String stringValue;
				// A reference dimension is represented by its id, for example a referenced row
				// with id 42 becomes "42".
				if (value instanceof EmptyTable) {	// It may be reference
					stringValue = Long.toString(((EmptyTable)value).getId());
				} else {							// It may be field value
					stringValue = value.toString();
				}
				values.put(refField.name, stringValue);
			}
		}
		return values;
	}
	
	/**
	 * Fill reflectionDimensions and reflectionResources if they aren't filled yet
	 */
	private void checkReflectionMaps() {
		// Both maps are filled together, so checking one is enough to know whether the reflection
		// data exists.
		if (reflectionDimensions==null) {
			fillReflectionFields();
		}
	}

	/**
	 * Get dimension fields represented as @ReflectionField object.
	 * You can use it to get table field name and database column name.
	 * @return
	 */
	public Map<String, ReflectionField> getReflectionDimensions() {
		checkReflectionMaps();
		return reflectionDimensions;
	}

	/**
	 * Get resurce fields represented as @ReflectionField object.
	 * You can use it to get table field name and database column name.
	 * @return
	 */
	public Map<String, ReflectionField> getReflectionResources() {
		checkReflectionMaps();
		return reflectionResources;
	}

	/**
	 * Fill dimension fields and resurce fields and represent them as map of @ReflectionField object.
	 */
	private void fillReflectionFields() {
		reflectionDimensions = new HashMap<String, ReflectionField>();
		reflectionResources = new HashMap<String, ReflectionField>();
		addReflectionFields(getMetadata().getTableClass());
	}

	/**
	 * Add dimension fields and resurce fields to it reflection maps reflectionDimensions and reflectionResources.
	 * @param dataClass - Data class for corresponding to metadata class
	 */
	private void addReflectionFields(Class<?> dataClass) {
		// Same superclass walk as getRegisterColumns, so subclass fields with the same name
		// replace inherited ones in the maps.
		if (dataClass.getSuperclass()!=null && !dataClass.getSuperclass().equals(RegisterTable.class)) {	//RecursionCall
			addReflectionFields(dataClass.getSuperclass());
		}
		for (Field field : dataClass.getDeclaredFields()) {
			String fName = field.getName();
			DatabaseField dbField = field.getAnnotation(DatabaseField.class);
			if (dbField != null) {
				String column = dbField.columnName();
				if (column == null || column.isEmpty()) column = field.getName();
				RegisterField registerField = field.getAnnotation(RegisterField.class);
				if (registerField.fieldType() == RegisterField.FieldTypes.DIMENSION) {
					reflectionDimensions.put(fName, new ReflectionField(fName, column));
				} else if (registerField.fieldType() == RegisterField.FieldTypes.RESOURCE) {
					reflectionResources.put(fName, new ReflectionField(fName, column));
				}
			}

		}
	}
	
	/**
	 * Get register table name
	 * @return
	 */
	public String getRegisterTableName() {
		return LiteErpOrmHelper.getTableName(getMetadata().getTableClass());
	}

	/**
	 * Get total table name
	 * @return
	 */
	public String getTotalsTableName() {
		return LiteErpOrmHelper.getTableName(getMetadata().getTableClass()) + RegisterModel.TOTAL_SUFFIX;
		
	}
	
	/**
	 * Data class for correspond to metadata class.
	 * class contain information for database field and it field in table class.
	 */
	public static class ReflectionField {
		public ReflectionField(String name, String column) {
			this.name = name;
			this.column = column;
		}
		/**
		 * Field name in table class
		 */
		public String name;
		/**
		 * Column name in DB
		 */
		public String column;
	}
}
