/*
 * ORMLite SQLite open helper for the application database, plus static utilities around it. Schema
 * creation and upgrade are delegated to the active Configuration. The static methods resolve table
 * names from ORMLite and SourceDistinationTable annotations and compute the next AUTOINCREMENT id
 * from sqlite_sequence. They also check that a table, optionally qualified by a database name, has
 * the columns an annotated class or a given list needs. Column lookups go through SQLiteHelper,
 * and missing columns are gathered into one ValidateException message rather than failing on the
 * first.
 */
package com.obnoria.erp.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.annotations.SourceDistinationTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValidateException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class LiteErpOrmHelper extends OrmLiteSqliteOpenHelper {

  public static final String DATABASE_NAME = "liteerp.db";
  /**
   * Read by the one-argument constructor at construction time; SQLiteOpenHelper rejects versions
   * below 1, so this must be raised before that constructor is used.
   */
  public static int DATABASE_VERSION = 0;

  public LiteErpOrmHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  public LiteErpOrmHelper(Context context, String DB_Name, int DB_Version) {
    super(context, DB_Name, null, DB_Version);
  }

  @Override
  public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
    // Called by SQLiteOpenHelper only when the database file is first created; table creation
    // itself is left to the configuration.
    LiteErp.getConfiguration().onDatabaseCreate(sqliteDatabase, connectionSource);
  }

  /**
   * Failures are logged and swallowed, so callers cannot tell from the call whether the table was
   * made; the static form takes the connection source passed to onCreate or onUpgrade, while the
   * instance form uses this helper's own.
   */
  public static void createTable(ConnectionSource connectionSource, Class<?> tableClass) {
    try {
      TableUtils.createTable(connectionSource, tableClass);
    }
    catch (SQLException e) {
      Logger.error("LiteErmOrmHelperExceptionOnCreate", "can not create table for : " + tableClass);
    }
  }

  public void createTable(Class<?> tableClass) {
    try {
      TableUtils.createTable(getConnectionSource(), tableClass);
    }
    catch (SQLException e) {
      Logger.error("LiteErmOrmHelperExceptionOnCreate", "can not create table for : " + tableClass);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    // Runs when the stored version is lower than the one given to the constructor, for example 3
    // stored and 4 requested gives oldVersion 3 and newVersion 4.
    LiteErp.getConfiguration().onDatabaseUpgrade(sqliteDatabase, connectionSource, oldVersion, newVersion);
  }

  /**
   * Returns the tableName of the class's own DatabaseTable annotation, or null when the class has
   * none.
   */
  public static String getTableName(Class<?> dataClass) {
    Annotation annotation = dataClass.getAnnotation(DatabaseTable.class);
    if (annotation instanceof DatabaseTable)
      return ((DatabaseTable) annotation).tableName();

    return null;
  }

  /**
   * An explicit tableName on the annotation wins; otherwise the name comes from the DatabaseTable
   * annotation of daoClass, and the result is null when the annotation is absent or neither source
   * yields a name.
   */
  public static String getSourceDistinationTableName(Class<?> dataClass) {
    Annotation annotation = dataClass.getAnnotation(SourceDistinationTable.class);
    if (annotation instanceof SourceDistinationTable) {
      String name = ((SourceDistinationTable) annotation).tableName();
      if (!Utils.isNullOrEmpty(name))
        return name;
      Class<?> tableDSClass = ((SourceDistinationTable) annotation).daoClass();
      if (tableDSClass != null)
        return getTableName(tableDSClass);
    }
    return null;
  }

  //return the next value for key field
  public static long getNextId(Class<? extends EmptyTable> tableClass) {
    // sqlite_sequence keeps the last AUTOINCREMENT value per table, so a stored seq of 41 yields
    // 42.
    SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
    Cursor cursor = null;
    long nextId = 0;
    try {
      // get last id used for the table from sqlite_sequence
      cursor = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name=?", new String[]{getTableName(tableClass)});
      if (cursor.moveToNext())
        nextId = cursor.getLong(0) + 1;
      else {
        cursor.close();
        //if table doesn't exist generate an exception
        Cursor cursor2 = db.rawQuery("SELECT * FROM sqlite_master WHERE tbl_name=?", new String[]{getTableName(tableClass)});
        // No rows in sqlite_master means the table is unknown, which is reported as an exception
        // rather than an id.
        if (cursor2.getCount() <= 0) {
          cursor2.close();
          throw new IllegalArgumentException("Error getting sequence for table " + getTableName(tableClass));
        }
        cursor2.close();
        //table exists but has no sequence entry yet, so start with the first id
        nextId = 1;
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
      releaseHelper();
    }
    return nextId;
  }

  public static boolean hasColumn(final Class<?> tableClass, final String columnName) {
    String tableName = getTableName(tableClass);
    return SQLiteHelper.hasColumn(tableName, columnName);
  }

  public static String[] getColumnNames(final Class<?> tableClass) {
    String tableName = getTableName(tableClass);
    return SQLiteHelper.getColumnNames(tableName);
  }

  /**
   * OpenHelperManager keeps one shared helper and counts its users, so each getNewHelper must be
   * matched by a releaseNewHelper for the helper to be closed.
   */
  public static LiteErpOrmHelper getNewHelper() {
    return OpenHelperManager.getHelper(LiteERPActivity.getActivity(), LiteErpOrmHelper.class);
  }

  public static void releaseNewHelper() {
    OpenHelperManager.releaseHelper();
  }

  public static void releaseHelper() {
  }

  /**
   * Walks the class and then each superclass, so fields inherited from base tables are checked
   * too. A DatabaseField with a blank columnName is expected under the Java field name, and each
   * missing column adds one sentence to errors.
   */
  private static void validateAllColumnsPresence(Class<?> tableClass, String tableName, List<String> columns, StringBuffer errors) {
    for (Field field : tableClass.getDeclaredFields()) {
      DatabaseField df = field.getAnnotation(DatabaseField.class);
      if (df != null){
        String fieldColumnName = df.columnName();
        if (fieldColumnName == null || fieldColumnName.equals("")){
          fieldColumnName = field.getName();
        }
        if (!columns.contains(fieldColumnName)) {
          errors.append("Field '").append(fieldColumnName).append("' ").append(" isn't found in table ").append(tableName).append(". ");
        }
      }
    }
    Class<?> superClass = tableClass.getSuperclass();
    if (superClass != null) {
      validateAllColumnsPresence(superClass, tableName, columns, errors);
    }
  }

  public static void validateAllColumnsPresence(Class<?> tableClass, String fullTableName) throws ValidateException {
    StringBuffer errors = new StringBuffer();
    // Splits at the first dot, so "ext.goods" gives database "ext" and table "goods"; with no dot,
    // indexOf is -1, substring(0) keeps the whole name and dbName stays null.
    int dotIdx = fullTableName.indexOf('.');
    String tableName = fullTableName.substring(dotIdx + 1);
    String dbName = null;
    if (dotIdx >= 0){
      dbName = fullTableName.substring(0, dotIdx);
    }
    String[] columnNames = SQLiteHelper.getColumnNames(dbName, tableName);
    List<String> columns = Arrays.asList(columnNames);
    validateAllColumnsPresence(tableClass, tableName, columns, errors);
    // All missing fields are reported together in one exception.
    if (errors.length() > 0) {
      throw new ValidateException(errors.toString());
    }
  }
  /**
   * Same lookup as validateAllColumnsPresence, but it checks a fixed list of names instead of
   * annotated fields; List.contains compares them with equals, so case matters.
   */
  public static void validateColumnsPresence(String[] mandatoryColumns, String fullTableName) throws ValidateException {
    StringBuffer errors = new StringBuffer();
    int dotIdx = fullTableName.indexOf('.');
    String tableName = fullTableName.substring(dotIdx + 1);
    String dbName = null;
    if (dotIdx >= 0){
      dbName = fullTableName.substring(0, dotIdx);
    }
    String[] columnNames = SQLiteHelper.getColumnNames(dbName, tableName);
    List<String> columns = Arrays.asList(columnNames);
    for (String colName : mandatoryColumns){
      if (!columns.contains(colName)){
          errors.append("Field '").append(colName).append("' ").append(" isn't found in table ").append(tableName).append(". ");
      }
    }
    if (errors.length() > 0) {
      throw new ValidateException(errors.toString());
    }
  }

}
