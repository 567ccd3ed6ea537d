/*
 * Loads, creates, saves, copies and deletes one document row through an ORM DAO for the metadata's
 * table class, and keeps the register records the document posts in step with it. initRegisters
 * builds register models for the document, keyed by table class. save removes the document's old
 * register records, runs the onActs hook to cache new ones, then writes them. Sub-table rows of
 * DocumentTableTableBase types can be edited in an in-memory SQLite database attached to the main
 * connection: initInMemoryTable copies the document's rows there, getSubTableDao points DAOs at
 * the copies, and detachInMemoryDb optionally writes them back before detaching.
 */
package com.obnoria.erp.models;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.DocumentTableTableBase;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceHierarchyTableImpl;
import com.obnoria.erp.data.RegisterTable;
import com.obnoria.erp.data.SavedDocumentTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Register;
import com.obnoria.erp.metadata.SubTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentModel extends ModelBase {
	
	public static final String TEMP_DB_NAME_PREFIX = "temp_db";
	
	/**
	 * Shared counter that gives each instance its own attached-database name, so several open
	 * documents never attach under the same alias.
	 */
	private static int tempDbId = 0;
	private String tempDbName;
	/**
	 * Configs of the in-memory copies, keyed by sub-table name and filled by initInMemoryTable;
	 * getSubTableDao and detachInMemoryDb read them back.
	 */
	Map<String, DatabaseTableConfig<? extends EmptyTable>> tempTablesConfigs;
	
	private long id;
	private boolean isNew;
	private boolean isModified;
	/**
	 * Keyed by each register's table class, so addRegisterRecord can find the register from the
	 * class of the record passed in.
	 */
	private Map<Class<?>, RegisterModel> registers;
	private DocumentTable table;
	private EmptyTableDao dao;

	public static void clearTempDbIndex() {
		tempDbId = 0;
	}

	public DocumentModel(Document metadata) {
		super(metadata);
		dao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(metadata.getTableClass());
	}
	
	protected static EmptyTableDao getDiskSubTableDao(SubTable subTable) {
		return LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(subTable.getTableClass());
	}
	
	public void initializeSubTablePresenter(SubTable tableTouinitPresenter, MetadataBaseActivity parentActivity) {

	}

	protected EmptyTableDao getEmptyTableDao() {
		return dao;
	}
	
	/**
	 * Accepts the table only when its runtime class is the metadata's table class or one of its
	 * supertypes; any other class raises IllegalArgumentException.
	 */
	public void setTable(DocumentTable table) {
		if (!table.getClass().isAssignableFrom(getMetadata().getTableClass()))
		 {
			throw new IllegalArgumentException(table.getClass().getName() + " should be assignable from " + getMetadata().getTableClass());
		 }
		this.table = table;
	}
	
	private void initTable(Class<? extends DocumentTable> tableClass) {
		try {
			table = tableClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Builds an empty row through the table class's no-argument constructor on first use. A class
	 * that cannot be instantiated surfaces as IllegalArgumentException.
	 */
	public DocumentTable getTable() {
		if (table == null) {
			Class<? extends DocumentTable> tableClass = (Class<? extends DocumentTable>) getMetadata().getTableClass();
			initTable(tableClass);
		}
		return table;
	}

	public void setModified(boolean isModified) {
		this.isModified = isModified;
	}

	public boolean isModified() {
		return isModified;
	}
	
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	public boolean isNew() {
		return isNew;
	}
	
	/**
	 * Checks only the field, so a model that never loaded, created or received a table fails here,
	 * even though getTable would create one lazily.
	 */
	protected void checkTable() throws DocumentException {
		if (table == null) {
			throw new DocumentException("Table isn't specified");
		}
	}

	@Override
	public Document getMetadata() {
		return (Document) super.getMetadata();	
	}

	/**
	 * Rebuilds every register model, which drops any records cached by earlier calls. When the
	 * metadata lists no registers, the map keeps its previous value, which may be null.
	 */
	public void initRegisters() {
		if (getMetadata().getRegisters() != null) {
			registers = new HashMap<Class<?>, RegisterModel>();
			for (String registerName: getMetadata().getRegisters()) {
				Register regMetadata = LiteErp.getMetadataManager().getRegisters().get(registerName);
				RegisterModel regModel = new RegisterModel(regMetadata);
				registers.put(regMetadata.getTableClass(), regModel);
			}
		}
	}

	/**
	 * Registers are set up before the row so that onActs can later add register records. The id
	 * comes from the table's next id and is also used to build the document number.
	 */
	public void newDocument() throws DocumentException {
			initRegisters();
			try {

				try {
					table = (DocumentTable) dao.getDaoClass().newInstance();
				} catch (Exception e) {
					throw new DocumentException("Error creating instance of " + dao.getDaoClass());
				}

				// Example: with next id 15 and prefix "INV", the new document number becomes
				// "INV15".
				id = LiteErpOrmHelper.getNextId(table.getClass());
				setDocumentNumber(table, id);

				setDefaulTabletDataForNewDoc();

			} catch (SQLiteException e) {
				Logger.exception(e);
				throw new DocumentException("Error creating new document");
			} catch (IllegalArgumentException e) {
				Logger.exception(e);
				throw new DocumentException("Error creating new document");
			}
	}

	protected void setDefaulTabletDataForNewDoc() {
		// Stamps the current time only when the row has no date yet, so a date set by a subclass
		// or the default instance is kept.
		if (table.getDateTime() == 0) table.setDateTime(System.currentTimeMillis());
	}

	public long getId() {
		return id;
	}

	/**
	 * Loads the row whose _id matches. When no row exists, an IllegalArgumentException is thrown;
	 * it is not turned into a DocumentException, so callers see it as a runtime exception.
	 */
	public void open(long id) throws DocumentException {
		this.id = id;

		initRegisters();
		
		try {
			EmptyTableDao daoModel = getEmptyTableDao();
			QueryBuilder<EmptyTable, Long> qb = daoModel.getDao().queryBuilder();
			qb.where().eq("_id", id);
			List<EmptyTable> list = qb.query();
			if (list.size() == 0) {
				throw new IllegalArgumentException(
						"Error getting record by ID from "
								+ ReferenceHierarchyTableImpl.class.getName());
			}
			table = (DocumentTable) list.get(0);
		} catch (SQLException e) {
			Logger.exception(e);
			throw new DocumentException("Error opening document with id: " + id);
		}
	}

	/**
	 * Requires a table. isNew decides between insert and update, and only a successful insert
	 * clears it, so a failed create can be retried. Saved-document rows get a fresh save time
	 * before writing.
	 */
	public void save() throws DocumentException {
			checkTable();
			EmptyTableDao dao = getEmptyTableDao();
			
			if (table instanceof SavedDocumentTable) {
				((SavedDocumentTable)table).setSaveDateTime(System.currentTimeMillis());
			}
			
			if (isNew) {
				try {
					dao.getDao().create(table);
					isNew = false;
				} catch (SQLException e) {
					Logger.exception(e);
					throw new DocumentException("Error while saving documnet into database");
				}
			} else {
				try {
					dao.getDao().update(table);
				} catch (SQLException e) {
					Logger.exception(e);
					throw new DocumentException("Error while update documnet into database");
				}
			}
			isModified = false;
			// Order matters here. Old register records for this document are deleted first, then
			// onActs caches new ones through addRegisterRecord, then they are written. Reposting
			// an edited document therefore replaces its records instead of adding to them.
			if (registers != null) {
				for (RegisterModel regModel: registers.values()) {
					try {
						regModel.deleteRegistratorRecords(getMetadata().getId(), getId());
					} catch (SQLException e) {
						Logger.exception(e);
						throw new DocumentException(e.getMessage());
					}
				}
				
				onActs();
				
				for (RegisterModel regModel: registers.values()) {
					// Every document with registers must be a SavedDocumentTable, because its save
					// time stamps the register records.
					regModel.createOrUpdateCachedRecords(getMetadata().getId(), getId(), ((SavedDocumentTable)getTable()).getSaveDateTime());
				}
			}
	}

	/**
	 * Writes changes to an existing row only, without touching registers, the save time or the
	 * modified flag.
	 */
	public void update() throws DocumentException {
			checkTable();
			
			EmptyTableDao dao = getEmptyTableDao();
			
			try {
				dao.getDao().update(table);
			} catch (SQLException e) {
				Logger.exception(e);
				throw new DocumentException("Error while update documnet into database");
			}
	}
	
	/**
	 * save calls this after the document's old register records are deleted and before the cached
	 * ones are written.
	 */
	public void onActs()
			 {
		//Override this method and call addRegisterRecord() for records you want to create
	}
	
	/**
	 * Returns null both when no row has the id and when the query fails; failures are only logged.
	 */
	public EmptyTable getDocumentById(long id) {
		EmptyTable table = null;
		try {
			table = dao.getDao().queryForId(id);
		} catch (SQLException e) {
			Logger.exception(e);
		}
		return table;
	}
	
	public EmptyTable getSubTablerecordById(SubTable subTable, long id) {
		EmptyTable table = null;
		try {
			table = getSubTableDao(subTable).getDao().queryForId(id);
		} catch (SQLException e) {
			Logger.exception(e);
		}
		return table;
	}
	
	/**
	 * The ids are copied into a list because the DAO's deleteIds takes a collection. The error
	 * message quotes the document id, not the sub-table ids.
	 */
	public void deleteSubTableRecords(SubTable subTable, Long[] ids) throws DocumentException {
		Collection<Long> idsToDel = new ArrayList<Long>(Arrays.asList(ids));
		try {
			EmptyTableDao dao = getSubTableDao(subTable);
		    dao.getDao().deleteIds(idsToDel);
		} catch (SQLException e) {
			Logger.exception(e);
			throw new DocumentException("Error deleting document table record with id: " + id);
		}
	}
	
	public void deleteSubTableRecord(SubTable subTable, long id) throws DocumentException {
		deleteSubTableRecords(subTable, new Long[]{id});
	}
	
	/**
	 * Reads every row the sub-table's DAO can see; for in-memory sub-tables that is only the
	 * current document's copied rows.
	 */
	public List<EmptyTable> getSubTablesRecords(SubTable subTable) {

		try {
			return getSubTableDao(subTable).getDao().queryForAll();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Queries the on-disk table directly, bypassing any in-memory copy. Returns null when the
	 * query fails, which createDiskSubTablesRecords treats like an empty list.
	 */
	public static List<EmptyTable> getDiskSubTablesRecords(SubTable subTable, Long docId) {
		QueryBuilder<EmptyTable, Long> qb = getDiskSubTableDao(subTable).getDao().queryBuilder();
		List<EmptyTable> list;
		try {
			list = qb.where().eq("doc_id", docId).query();
		} catch (SQLException e) {
			Logger.exception(e);
			list = null;
		}
		return list;
	}

	/**
	 * Inserts rows one by one; the first failure stops the remaining inserts and is only logged.
	 */
	public static void createDiskSubTablesRecords(SubTable subTable, List<EmptyTable> records) {
		if (records != null && records.size() != 0)
		{
			EmptyTableDao dao = getDiskSubTableDao(subTable);
			try {
				for (EmptyTable record: records) {
					dao.getDao().create(record);
				}
			} catch (SQLException e) {
				Logger.exception(e);
			}
		}
	}

	public String getSubTableSqlNoHierarchy(String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append(tableName);		
		return sb.toString();
	}

	/**
	 * The parent placeholder is bound by the caller, which selects the children of one hierarchy
	 * node.
	 */
	public String getSubTableSqlWithHierarchy(String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append(tableName);
		sb.append(" WHERE ").append("parent").append("=?");
		return sb.toString();
	}

	public String getSubTableSqlParent(String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append(tableName);
		sb.append(" WHERE ").append("code").append("=?");
		return sb.toString();
	}

	/**
	 * Each call attaches a new in-memory database under this instance's name. Only sub-tables
	 * deriving from DocumentTableTableBase are copied; others keep using the disk table.
	 */
	public void initInMemoryTable(long docId) throws SQLException {
		List<SubTable> subTables = getMetadata().getSubTables();
		if (subTables != null) {
			tempTablesConfigs = new HashMap<String, DatabaseTableConfig<? extends EmptyTable>>();

			LiteErpOrmHelper ormHelper = LiteErp.getDbHelper();
			SQLiteDatabase mainDB = ormHelper.getWritableDatabase();

			String attach = "ATTACH DATABASE ':memory:' AS " + getTempDbName();
			mainDB.execSQL(attach);

			for (SubTable subTable: subTables) {
				if (Utils.checkClassHierarchy(subTable.getTableClass(), DocumentTableTableBase.class)) {

					DatabaseType databaseType = ormHelper.getConnectionSource().getDatabaseType();
					DatabaseTableConfig<? extends EmptyTable> tableConfig =
							databaseType.extractDatabaseTableConfig(ormHelper.getConnectionSource(), subTable.getTableClass());

					String tableName = LiteErpOrmHelper.getTableName(subTable.getTableClass());
					String tempTableName = getTempTableName(tableName);
					// Renaming the extracted config is how later DAOs built from it reach the copy
					// instead of the disk table. For example, table order_lines becomes
					// temp_db_order_lines.
					tableConfig.setTableName(tempTableName);
					tempTablesConfigs.put(subTable.getName(), tableConfig);

					List<DatabaseFieldConfig> fields = tableConfig.getFieldConfigs();

                    // The select list starts with the first field's name and then adds every other
                    // column except doc_id, since the copy belongs to one document and drops that
                    // column.
                    StringBuilder sbFields = new StringBuilder("`").append(fields.get(0).getFieldName()).append("`");
					int iDocIdIdx = -1;
					for (int i = 1; i < fields.size(); i++) {
						DatabaseFieldConfig field = fields.get(i);
						String fieldName = getFieldColumnName(field);
						if (fieldName.equals("doc_id"))
							iDocIdIdx = i;
						else
							sbFields.append(",").append('`').append(fieldName).append('`');
					}

					// Removing doc_id from the config keeps the copy's CREATE statement and its
					// DAOs in step with the columns that were copied.
					if (iDocIdIdx != -1)
					    fields.remove(iDocIdIdx);

					// The cached DAO for the row class is dropped so no stale DAO is reused for
					// the class after its config has been replaced.
					Dao<?, ?> daoAsClass = DaoManager.lookupDao(ormHelper.getConnectionSource(), subTable.getTableClass());
					if (daoAsClass != null)
						DaoManager.unregisterDao(ormHelper.getConnectionSource(), daoAsClass);
					List<String> statements = TableUtils.getCreateTableStatements(ormHelper.getConnectionSource(), tableConfig);
					String tempTableNameApostrophe = new StringBuilder().append("`").append(tempTableName).toString();
					for (String sql: statements) {
						// The generated SQL names only the table, so the attached database name is
						// placed before the backticked name. For example, CREATE TABLE
						// `temp_db_order_lines` becomes CREATE TABLE
						// temp_db1.`temp_db_order_lines`.
						int idx = sql.indexOf(tempTableNameApostrophe);
						if (idx >= 0)
						    sql = new StringBuilder(sql.substring(0, idx)).append(getTempDbName()).append(".").append(sql.substring(idx)).toString();
						mainDB.execSQL(sql);
					}

					// Copies the document's rows from the main database into the copy, in the same
					// column order the select list was built in.
					mainDB.execSQL(new StringBuilder("INSERT INTO ")
							.append(getTempDbName()).append(".`").append(tempTableName)
							.append("` SELECT ").append(sbFields.toString()).append(" FROM main.`").append(tableName)
							.append("` WHERE ").append("doc_id")
							.append("=").append(docId).toString());

				}
			}
		}
	}
	
	/**
	 * Lets each sub-table that has both a presenter and a model undo the actions it took for a
	 * document the user chose not to save.
	 */
	public void NotSaveNewDocumentAction() {
		List<SubTable> subTables = getMetadata().getSubTables();
		if (subTables != null) {
			for (SubTable subTable: subTables) {
				if (subTable.getSubTablePresenter() != null && subTable.getModel() != null) {
					subTable.getModel().rollBackDocumentActions(getMetadata(), getTable());
				}
			}
		}
	}
	
	/**
	 * Assumes initInMemoryTable ran, since it reads the configs it stored. With updateMain set,
	 * each copied sub-table replaces the document's rows on disk. The DAOs are unregistered and
	 * the database is detached either way. SQL errors are logged, not thrown.
	 */
	public void detachInMemoryDb(boolean updateMain) {
		List<SubTable> subTables = getMetadata().getSubTables();
		if (subTables != null) {
			LiteErpOrmHelper ormHelper = LiteErp.getDbHelper();
			try {
				SQLiteDatabase mainDB = ormHelper.getWritableDatabase();
				for (SubTable subTable: subTables) {
					if (Utils.checkClassHierarchy(subTable.getTableClass(), DocumentTableTableBase.class)) {
						DatabaseTableConfig<?> tableConfig = tempTablesConfigs.get(subTable.getName());
						if (updateMain) {
							List<DatabaseFieldConfig> fields = tableConfig.getFieldConfigs();

							StringBuilder insertFields = new StringBuilder();

							// _id is left out after the first column so the main table gives the
							// inserted rows new ids, and doc_id is added back from getId(),
							// because the copy has no such column.
							insertFields.append("`").append(getFieldColumnName(fields.get(0))).append("`");

							for (int i = 1; i < fields.size(); i++) {
								String fieldName = getFieldColumnName(fields.get(i));
								if (!fieldName.equals("_id")) {
									insertFields.append(",").append('`').append(fieldName).append('`');
								}
							}

							String tableName = LiteErpOrmHelper.getTableName(subTable.getTableClass());
							// The delete and the insert share a transaction so a failed insert
							// leaves the document's disk rows as they were.
							mainDB.beginTransaction();
							try {
								String deleteSql = "DELETE FROM {table} WHERE {doc_id}={doc_id_value};";
								deleteSql = deleteSql.replace("{table}", tableName);
								deleteSql = deleteSql.replace("{doc_id}", "doc_id");
								deleteSql = deleteSql.replace("{doc_id_value}", Long.toString(getId()));
								mainDB.execSQL(deleteSql);

								StringBuilder sb = new StringBuilder();
								sb.append("INSERT INTO main.`").append(tableName).append("` (")
										.append(insertFields).append(",`").append("doc_id").append("`)")
										.append(" SELECT ")
										.append(insertFields)
										.append(",").append(getId()).append(" AS `").append("doc_id").append("`")
										.append(" FROM ").append(getTempDbName()).append(".`").append(getTempTableName(tableName)).append("`");
								mainDB.execSQL(sb.toString());
								mainDB.setTransactionSuccessful();
							} finally {
								mainDB.endTransaction();
							}
						}
						// Drops the DAO built for the copy's config so it is not reused once its
						// database is gone.
						Dao<?, ?> dao = DaoManager.lookupDao(ormHelper.getConnectionSource(), tableConfig);
						if (dao != null)
							DaoManager.unregisterDao(ormHelper.getConnectionSource(), dao);
					}
				}
				String detach = "DETACH DATABASE " + getTempDbName();
				mainDB.execSQL(detach);
			} catch (android.database.SQLException e) {
				Logger.exception(e);
			}
		}
	}

	/**
	 * Prefers the explicit column name and falls back to the Java field name, the ORM's default
	 * column name.
	 */
	private static String getFieldColumnName(DatabaseFieldConfig field) {
		String name = field.getColumnName();
		return name != null ? name : field.getFieldName();
	}

	public String getTempSubTableName(SubTable subTable) {
        return getTempTableName(subTable.getTableClass());
    }

	/**
	 * Example: table order_lines maps to temp_db_order_lines. The attached database itself is
	 * named temp_db1, temp_db2 and so on, so the names differ by the underscore.
	 */
	public String getTempTableName(Class<? extends EmptyTable> tableClass) {
		return TEMP_DB_NAME_PREFIX + '_' + LiteErpOrmHelper.getTableName(tableClass);
	}

	public String getTempTableName(String tableName) {
		return TEMP_DB_NAME_PREFIX + '_' + tableName;
	}

	/**
	 * The name is fixed on first call and reused by this instance. The counter wraps to 0 at
	 * Integer.MAX_VALUE, so the next name is temp_db1 again.
	 */
	public String getTempDbName() {
		if (tempDbName == null) {
			if (tempDbId == Integer.MAX_VALUE) tempDbId = 0;
			tempDbName = TEMP_DB_NAME_PREFIX + ++tempDbId;
		}
		return tempDbName;
	}
	
	/**
	 * DocumentTableTableBase sub-tables get a DAO on their in-memory copy. This is null until
	 * initInMemoryTable has stored a config under the sub-table's name. Other sub-tables get a
	 * plain DAO on their disk table.
	 */
	public EmptyTableDao getSubTableDao(SubTable subTable) {
		return Utils.checkClassHierarchy(subTable.getTableClass(), DocumentTableTableBase.class) ?
				getSubTableDao(subTable.getName()) :
				new EmptyTableDao(subTable.getTableClass());
	}

	public EmptyTableDao getSubTableDao(String subTableName) {
		EmptyTableDao dao = null;
		if (tempTablesConfigs != null) {
			DatabaseTableConfig<? extends EmptyTable> tableConfig = tempTablesConfigs.get(subTableName);
			if (tableConfig != null) dao = getSubTableDao(tableConfig);
		}
		return dao;
	}
	
	/**
	 * Builds a DAO for the row class but bound to the renamed config, so its queries hit the
	 * in-memory copy.
	 */
	private EmptyTableDao getSubTableDao(DatabaseTableConfig<? extends EmptyTable> tableConfig) {
		EmptyTableDao dao = new EmptyTableDao(tableConfig.getDataClass());
		@SuppressWarnings("unchecked")
		DatabaseTableConfig<EmptyTable> etc = (DatabaseTableConfig<EmptyTable>) tableConfig;
		dao.setSpecificTableConfig(etc);
		return dao;
	}

	/**
	 * Called from onActs. It needs initRegisters to have run and looks the register up by the
	 * record's exact class, so a subclass of a register's table class is rejected.
	 */
	public void addRegisterRecord(RegisterTable record) {
		RegisterModel regModel = registers.get(record.getClass());
		if (regModel == null) {
			throw new IllegalStateException("Register with table class " + record.getClass() + " isn't specified for document");
		}
		regModel.addRecordToCache(record);
	}

	/**
	 * Sub-table rows go first, through the sub-table model when there is one or by doc_id
	 * otherwise; then the document row, then its register records.
	 */
	public void delete(long id) throws SQLException {
		this.id = id;

		initRegisters();
		if (getMetadata().getSubTables() != null) {
			for (SubTable subTable: getMetadata().getSubTables()) {
				if (subTable.getModel() != null) {
					subTable.getModel().deleteMainDoc(getMetadata(), id);
				} else {
					EmptyTableDao subTableDao = getDiskSubTableDao(subTable);
					DeleteBuilder<EmptyTable,Long> db = subTableDao.getDao().deleteBuilder();
				    db.where().eq("doc_id", id);
				    db.delete();
				}
			}
		}
		dao.getDao().deleteById(id);
		if (registers != null) {
			for (RegisterModel regModel: registers.values()) {
				regModel.deleteRegistratorRecords(getMetadata().getId(), id);
			}
		}
	}

	/**
	 * The new id is read before the source is opened. The loaded row is renumbered and re-dated,
	 * and the model is marked new, so the next save inserts it as a separate document.
	 */
	public void copy(long docId) throws DocumentException {
		long newId = LiteErpOrmHelper.getNextId(getMetadata().getTableClass());
		open(docId);
		DocumentTable newDoc = getTable();
		setDocumentNumber(newDoc, newId);
		long currentTime = System.currentTimeMillis();
		newDoc.setDateTime(currentTime);
		if (newDoc instanceof SavedDocumentTable) {
			((SavedDocumentTable)newDoc).setSaveDateTime(currentTime);
		}
		id = newId;
		setNew(true);
	}

	protected RegisterModel getRegisterModel(Class<?> tableClass) {
		return registers.get(tableClass);
	}

	protected void setDocumentNumber(DocumentTable table, long id) {
		String prefix = getMetadata().getPrefix();
		if (prefix != null) {
            // Example: prefix "INV" and id 42 give "INV42". Without a prefix the number is just
            // "42".
            table.setNumber(String.format("%s%s", getMetadata().getPrefix(), id));
        } else {
            table.setNumber(Long.toString(id));
        }
	}
}
