package com.obnoria.erp.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class SQLiteHelper {
	/**
	 * Codes that getType returns and getColumnTypes stores. Codes 1 to 4 line up with Android's
	 * Cursor.FIELD_TYPE_INTEGER, FLOAT, STRING and BLOB; LONG is a separate code used for BIGINT
	 * columns.
	 */
	public static final int INTEGER = 1;
	public static final int REAL = 2;
	public static final int TEXT = 3;
	public static final int BLOB = 4;
	public static final int LONG = 12;
	private static final String NAME = "name";
	private static final String TYPE = "type";

	/**
	 * Maps each column name to a code from getType, based on the declared type in table_info. A
	 * table that does not exist gives no rows, so the map is empty. A null name fails the
	 * assertion before any query runs.
	 */
	public static Map<String, Integer> getColumnTypes(String tableName)
			throws SQLException {
		Assert.assertNotNull(tableName);
		HashMap<String, Integer> types = new HashMap<String, Integer>();
		LiteErpOrmHelper helper = LiteErp.getDbHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		StringBuffer sb = new StringBuffer("PRAGMA table_info(")
				.append(tableName).append(')');
		Cursor cursor = db.rawQuery(sb.toString(), null);
		try {
			int typeIdx = cursor.getColumnIndexOrThrow(TYPE);
			int nameIdx = cursor.getColumnIndexOrThrow(NAME);
			while (cursor.moveToNext()) {
				String name = cursor.getString(nameIdx);
				String type = cursor.getString(typeIdx);
				Integer colType = getType(type);
				types.put(name, colType);
			}
		} finally {
			cursor.close();
		}
		return types;
	}

	/**
	 * Matches substrings of the upper-cased declared type, in this order. BIGINT is tested before
	 * INT because it contains INT. For example, "bigint" gives LONG, "INTEGER" gives INTEGER,
	 * "double precision" gives REAL and "VARCHAR(50)" gives TEXT.
	 */
	private static int getType(String columnType) {
		int typeCode;
		String strUC = columnType.toUpperCase();
		if (strUC.contains("BIGINT")) {
			typeCode = LONG;
		} else if (strUC.contains("INT")) {
			typeCode = INTEGER;
		} else if (strUC.contains("FLOAT") || strUC.contains("DOUBLE")
				|| strUC.contains("REAL")) {
			typeCode = REAL;
		} else if (strUC.contains("CHAR") || strUC.contains("TEXT")) {
			typeCode = TEXT;
		} else {
			// Types outside these families, such as BLOB, NUMERIC or an empty declared type, map
			// to BLOB.
			typeCode = BLOB;
		}
		return typeCode;
	}

	/**
	 * True when sqlite_master has at least one row of type 'table' with this name, so views and
	 * indexes do not count. The name is bound as a parameter, and String.valueOf turns a null name
	 * into the text "null".
	 */
	public static boolean isTableExist(String tableName) {
		LiteErpOrmHelper helper = LiteErp.getDbHelper();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();

			sb.append("SELECT * FROM sqlite_master WHERE type = 'table' and name = ?");
			cursor = db.rawQuery(sb.toString(),
					new String[] { String.valueOf(tableName) });
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * COUNT(*) returns one row; if no row can be read, the result stays 0.
	 */
	public static long getTableRecordsCount(String tableName) {
		long result = 0;
		LiteErpOrmHelper helper = LiteErp.getDbHelper();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT COUNT(*) FROM ").append(tableName);
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * True when the count is 0, and also when no row can be read.
	 */
	public static boolean isTableEmpty(String tableName) {
		boolean result = true;
		LiteErpOrmHelper helper = LiteErp.getDbHelper();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT COUNT(*) FROM ").append(tableName);
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0) > 0 ? false : true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Adds the column only when table_info does not already list it, then appends the type text as
	 * given. For example, ("orders", "note", "TEXT") runs ALTER TABLE orders ADD COLUMN note TEXT.
	 */
	public static void addColumnToTable(SQLiteDatabase db, String tableName,
			String columnName, String type) {
		// A table an earlier upgrade step recreated from its current mapping already has the
		// column; adding it again would fail and skip the rest of the step.
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		try {
			while (cursor.moveToNext()) {
				// Index 1 of a table_info row is the column name; the match is case-sensitive.
				if (cursor.getString(1).equals(columnName))
					return;
			}
		} finally {
			cursor.close();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ")
				.append(columnName).append(" ").append(type);
		db.execSQL(sb.toString());
	}

	/**
	 * For example, table "orders", column "client_id" and description "REFERENCES clients(_id)"
	 * give ALTER TABLE orders ADD COLUMN client_id CONSTRAINT fk_orders_client_id_parent
	 * REFERENCES clients(_id).
	 */
	public static void addForeighKeyToTable(SQLiteDatabase db,
			String tableName, String foreignColumnName,
			String referenceDescription) {
		// SQLite's ALTER TABLE adds a key only with a new column, so the key column is added with it.
		// Every occurrence of a placeholder is replaced, so the table and column names appear both
		// in the constraint name and in the clause.
		final String addForeignKeyStr = "ALTER TABLE {table} ADD COLUMN {foreign_column} CONSTRAINT fk_{table}_{foreign_column}_parent {reference_desc}"
				.replace("{table}", tableName)
				.replace("{foreign_column}", foreignColumnName)
				.replace("{reference_desc}", referenceDescription);
		db.execSQL(addForeignKeyStr);
	}

	/**
	 * Same as the overload above, run on the shared helper's database.
	 */
	public static void addColumnToTable(String tableName, String columnName,
			String type) {
		LiteErpOrmHelper helper = LiteErp.getDbHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		addColumnToTable(db, tableName, columnName, type);
	}

	/**
	 * Case-sensitive scan of the names in table_info, which stops at the first match.
	 */
	public static boolean doesTableIncludesColumn(String tableName,
			String columnName) {
		boolean result = false;
		LiteErpOrmHelper helper = LiteErp.getDbHelper();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("PRAGMA table_info(").append(tableName).append(")");
			cursor = db.rawQuery(sb.toString(), null);
			res: while (cursor.moveToNext()) {
				String fieldName = cursor.getString(1);
				if (fieldName.equals(columnName)) {
					result = true;
					break res;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public static String[] getColumnNames(String dbName, String tableName) {
		LiteErpOrmHelper helper = LiteErp.getDbHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		final StringBuffer sb;
		if (dbName == null) {
			sb = new StringBuffer("PRAGMA table_info(").append(tableName)
					.append(')');
		} else {
			sb = new StringBuffer("PRAGMA ").append(dbName)
					.append(".table_info(").append(tableName).append(')');
		}
		Cursor cursor = db.rawQuery(sb.toString(), null);
		String[] columns = new String[cursor.getCount()];
		int columnIdx = 0;
		try {
			int nameIdx = cursor.getColumnIndexOrThrow(NAME);
			while (cursor.moveToNext()) {
				columns[columnIdx++] = cursor.getString(nameIdx);
			}
			Assert.assertEquals(columns.length, columnIdx);
		} finally {
			cursor.close();
		}
		return columns;
	}

	/**
	 * Case-sensitive check against the names from getColumnNames, which accepts a schema-qualified
	 * name.
	 */
	public static boolean hasColumn(String fullTableName, String columnName) {
		boolean found = false;
		String[] columns = getColumnNames(fullTableName);
		for (String item : columns) {
			if (item.equals(columnName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Splits at the first dot. "update_db.orders" gives dotIdx 9, schema "update_db" and table
	 * "orders". "orders" gives dotIdx -1, so substring(0) keeps the whole name and the schema
	 * stays null.
	 */
	public static String[] getColumnNames(String fullTableName) {
		int dotIdx = fullTableName.indexOf('.');
		String tableName = fullTableName.substring(dotIdx + 1);
		String dbName = null;
		if (dotIdx >= 0) {
			dbName = fullTableName.substring(0, dotIdx);
		}
		return getColumnNames(dbName, tableName);
	}

	/**
	 * group is an SQL keyword, so it is returned in double quotes to work as a column name. The
	 * match ignores case, so "Group" also becomes "group" in quotes; every other name comes back
	 * unchanged.
	 */
	public static String getColumnNameForWhere(String columnName) {
		return columnName.equalsIgnoreCase("group") ? "\"group\""
				: columnName;
	}

	/**
	 * Equality filter on one field. The result is an empty list when nothing matches and null when
	 * the query throws.
	 */
	public static List<EmptyTable> getRecordsByField(
			Class<? extends EmptyTable> tableClass, String fieldName,
			Object value) {
		List<EmptyTable> list = null;
		try {
			EmptyTableDao daoModel = LiteErp.getConfiguration()
					.getOrmManager().getTableDaoInstance(tableClass);
			QueryBuilder<EmptyTable, Long> qb = daoModel.getDao()
					.queryBuilder();
			qb.where().eq(fieldName, value);
			list = qb.query();
		} catch (SQLException e) {
			com.obnoria.erp.helpers.Logger.exception(e);
		}
		return list;
	}

	/**
	 * Returns the first row of an unordered equality query. It is null both when nothing matches
	 * and when the query throws.
	 */
	public static EmptyTable getRecordByField(
			Class<? extends EmptyTable> tableClass, String fieldName,
			Object value) {
		EmptyTable table = null;
		try {
			EmptyTableDao daoModel = LiteErp.getConfiguration()
					.getOrmManager().getTableDaoInstance(tableClass);
			QueryBuilder<EmptyTable, Long> qb = daoModel.getDao()
					.queryBuilder();
			qb.where().eq(fieldName, value);
			List<EmptyTable> list = qb.query();
			if (list.size() != 0) {
				table = list.get(0);
			}
		} catch (SQLException e) {
			com.obnoria.erp.helpers.Logger.exception(e);
		}
		return table;
	}

	/**
	 * All rows of the class's table, or null when the query throws.
	 */
	public static List<EmptyTable> getRecords(
			Class<? extends EmptyTable> tableClass) {
		List<EmptyTable> list = null;
		try {
			EmptyTableDao daoModel = LiteErp.getConfiguration()
					.getOrmManager().getTableDaoInstance(tableClass);
			QueryBuilder<EmptyTable, Long> qb = daoModel.getDao()
					.queryBuilder();
			list = qb.query();
		} catch (SQLException e) {
			com.obnoria.erp.helpers.Logger.exception(e);
		}
		return list;
	}

	/**
	 * Looks the record up by its "_id" column. The id is boxed as Long for the comparison. The
	 * cast to the caller's T is unchecked, so a wrong T fails only where the caller assigns the
	 * result.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EmptyTable> T getRecordById(
			Class<? extends EmptyTable> tableClass, long id) {
		return (T) getRecordByField(tableClass, "_id", (Long) id);
	}

	/**
	 * Replays the stored CREATE statements of the table, and of the objects built on it, into
	 * schema dstDbName. Each statement is renamed through getTempTableName. The table name is
	 * placed inside the quoted literal as given.
	 */
	@Deprecated
	public static void duplicateTableSchema(String tableName, String dstDbName) {
		LiteErpOrmHelper helper = LiteErp.getDbHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Ordering by rootpage makes the table statement run before its indexes, whose rootpage is
		// higher. Rows with a null sql, such as automatic indexes, are skipped.
		StringBuffer sb = new StringBuffer(
				"SELECT * FROM sqlite_master WHERE tbl_name='")
				.append(tableName).append("' ORDER BY rootpage");
		Cursor cursor = db.rawQuery(sb.toString(), null);
		try {
			int sqlIdx = cursor.getColumnIndexOrThrow("sql");
			while (cursor.moveToNext()) {
				String sql = cursor.getString(sqlIdx);
				if (sql == null) {
					continue;
				}
				sql = getTempTableName(sql, tableName, dstDbName);
				db.execSQL(sql);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Only names that start with a backtick are renamed. With table "orders" and dbName
	 * "update_db", "CREATE INDEX `orders_a` ON `orders`(a)" first becomes "CREATE INDEX
	 * `update_db_orders_a` ON `update_db_orders`(a)". Then only the first occurrence, the object
	 * being created, gets the "update_db." prefix. The referenced table stays unqualified, which
	 * is the form SQLite requires inside an index definition.
	 */
	@Deprecated
	private static String getTempTableName(String sql, String tableName,
			String dbName) {
		String tblNameWithApostrophe = "`" + tableName;
		String tempTblNameWithApostrophe = "`" + dbName + "_" + tableName;
		String replacedSql = sql.replace(tblNameWithApostrophe,
				tempTblNameWithApostrophe);
		int idx = replacedSql.indexOf(tempTblNameWithApostrophe);
		if (idx >= 0) {
			replacedSql = new StringBuilder(replacedSql.substring(0, idx))
					.append(dbName).append(".")
					.append(replacedSql.substring(idx)).toString();
		}
		return replacedSql;
	}

	/**
	 * Keys the map by the local column ("from"), so a later row for the same column replaces an
	 * earlier one. When there are no rows, the map is returned before the column indexes are
	 * looked up.
	 */
	public static Map<String, ForeignKeysRelations> getFKRelations(
			String tableName) {
		Map<String, ForeignKeysRelations> from2fkr = new HashMap<String, SQLiteHelper.ForeignKeysRelations>();
		String sql = "PRAGMA foreign_key_list({table_name})";
		sql = sql.replace("{table_name}", tableName);
		Cursor cursor = LiteErp.getDbHelper().getReadableDatabase()
				.rawQuery(sql, null);
		if (cursor.getCount() == 0)
			return from2fkr;
		else {
			int fromIdx = cursor.getColumnIndexOrThrow("from");
			int tableIdx = cursor.getColumnIndexOrThrow("table");
			int toIdx = cursor.getColumnIndexOrThrow("to");
			while (cursor.moveToNext()) {
				ForeignKeysRelations fkr = new ForeignKeysRelations();
				fkr.from = cursor.getString(fromIdx);
				fkr.table = cursor.getString(tableIdx);
				fkr.to = cursor.getString(toIdx);
				from2fkr.put(fkr.from, fkr);
			}
			cursor.close();
		}		
		return from2fkr;
	}

	/**
	 * Unlike getColumnTypes, it keeps the declared type text as it is, keyed by column name.
	 */
	public static Map<String, Column> getColumns(String tableName) {
		Map<String, Column> column2alias = new HashMap<String, SQLiteHelper.Column>();
		String sql = "PRAGMA table_info({table_name})";
		sql = sql.replace("{table_name}", tableName);
		Cursor cursor = LiteErp.getDbHelper().getReadableDatabase()
				.rawQuery(sql, null);
		if (cursor.getCount() == 0)
			return column2alias;
		else {
			int nameIdx = cursor.getColumnIndexOrThrow("name");
			int typeIdx = cursor.getColumnIndexOrThrow("type");			
			while (cursor.moveToNext()) {
				Column column = new Column();
				column.name = cursor.getString(nameIdx);
				column.type = cursor.getString(typeIdx);	
				column2alias.put(column.name, column);
			}
			cursor.close();
		}		
		return column2alias;
	}
	
	/**
	 * The caller owns the returned cursor and must close it. The long id is written into the SQL
	 * as a plain number.
	 */
	public static Cursor getCursorRecordById(String tableName, long id) {
		SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
		String sql = "SELECT * FROM " + tableName + " WHERE _id=" + id;
		return db.rawQuery(sql, null);
	}
	
	/**
	 * The value is bound as a parameter, while the table and field names go into the SQL text. The
	 * caller closes the returned cursor.
	 */
	public static Cursor getCursorRecordByField(String tableName, String fieldName, String value) {
		SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
		String sql = "SELECT * FROM " + tableName + " WHERE " + fieldName +"=?";
		return db.rawQuery(sql, new String[]{value});
	}

	public static class ForeignKeysRelations {
		public String from;
		public String table;
		public String to;
	}

	/**
	 * Name and declared type of one table_info row, as getColumns fills it.
	 */
	public static class Column {
		public String name;
		public String type;
	}
}
