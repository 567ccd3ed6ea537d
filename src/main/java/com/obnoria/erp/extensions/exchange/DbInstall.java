/*
 * Loads a table from a separate SQLite file into the app database. The file is attached as schema
 * update_db, checked against the table's model class, and its rows are appended to main,
 * optionally after main's table is rebuilt from the incoming DDL. Both public entry points attach,
 * open a transaction, copy, commit, end the transaction and detach in a finally block. The static
 * helpers read sqlite_master in both schemas to copy table DDL and indexes across.
 */
package com.obnoria.erp.extensions.exchange;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnoria.erp.data.RelatedReferenceTable;
import com.obnoria.erp.data.Validatable;
import com.obnoria.erp.data.ValidateException;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.RelatedReferenceModel;

public class DbInstall {

    /**
     * Lets callers supply the whole statement that updateTable runs instead of its default INSERT
     * ... SELECT *. It receives "main", "update_db" and the bare table name.
     */
    public static interface CustomizeSqlUpdateTemplate {
        String getTemplate(String mainSchema, String updateSchema, String tableName);
    }

    protected CustomizeSqlUpdateTemplate customizedUpdateTemplate;
    public DbInstall() {
        super();
        ormHelper = LiteErp.getDbHelper();
    }

    private LiteErpOrmHelper ormHelper;

    public void setCustomizedUpdateTemplate(CustomizeSqlUpdateTemplate customizedUpdateTemplate) {
        this.customizedUpdateTemplate = customizedUpdateTemplate;
    }

    private final static String UPDATE_DB_NAME = "update_db";
    private static final String tableInfo = "PO_TablesInfo";

    @Override
    protected void finalize() throws Throwable {
    }

    /**
     * With replace, this validates the incoming table, rebuilds main's table from its DDL, creates
     * the info table if absent and adds missing indexes before copying rows. Without replace, rows
     * are copied only when SQLiteHelper reports that the table exists. Any exception before
     * setTransactionSuccessful leaves the transaction uncommitted, so main rolls back.
     */
    public void installTable(String loadPath, String databaseFileName, boolean replace) throws ValidateException {
        SQLiteDatabase db = ormHelper.getWritableDatabase();
        StringBuffer sbPath = new StringBuffer(loadPath);
        if (!loadPath.endsWith("/")) {
            sbPath.append('/');
        }
        sbPath.append(databaseFileName);
        try {
            String pathToBase = sbPath.toString();
            String sql = "ATTACH DATABASE ? AS " + UPDATE_DB_NAME;
            // SQLite refuses ATTACH and DETACH inside a transaction, so attaching happens before
            // beginTransaction and detaching after endTransaction.
            db.execSQL(sql, new Object[]{pathToBase});
            // Every ".db" is removed, so "goods.db" names the table goods in both schemas.
            String tableName = databaseFileName.replace(".db", "");
            db.beginTransaction();
            try {
                if (replace) {
                    try{
                        validateTable(tableName);
                    }
                    catch(ValidateException ve){
                        throw ve;
                    }
                    replaceTable(tableName, db);
                    createInfoTableIfNotExist(db);//always create info table
                    createIndexes(tableName, db);
                } else {
                    if (!SQLiteHelper.isTableExist(tableName)) {
                        // Both finally blocks still run: the transaction ends without being marked
                        // successful and the file is detached.
                        return;
                    }
                }
                // INCOMING TABLE
                String[] arrFieldNamesInNew = SQLiteHelper.getColumnNames(UPDATE_DB_NAME + "." + tableName);
                // _id is left out, so copied rows take whatever _id main's definition assigns
                // rather than the incoming values. Main must have every other incoming column,
                // which replace mode ensures by rebuilding from the same DDL.
                String[] arrWithoutId = Utils.removeItemFromArray(arrFieldNamesInNew, "_id");
                StringBuilder columnsBuilder = new StringBuilder();
                for (int i = 0; i < arrWithoutId.length; i++) {
                    if (i > 0) {
                        columnsBuilder.append(',');
                    }
                    // Columns name and code give "name","code", so reserved words or spaces still
                    // form valid SQL.
                    columnsBuilder.append(quoteIdentifier(arrWithoutId[i]));
                }
                String columns = columnsBuilder.toString();
                String quotedTable = quoteIdentifier(tableName);
                db.execSQL("INSERT INTO main." + quotedTable + "(" + columns + ") SELECT " + columns
                        + " FROM update_db." + quotedTable);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.execSQL("DETACH DATABASE " + UPDATE_DB_NAME);
        }
    }

    /**
     * Appends incoming rows to main's existing table without rebuilding it. Validation runs before
     * the transaction starts, so a ValidateException leaves main untouched; the file is detached
     * either way.
     */
    public void updateTable(String loadPath, String databaseFileName) throws ValidateException {
        SQLiteDatabase db = ormHelper.getWritableDatabase();
        StringBuffer sbPath = new StringBuffer(loadPath);
        if (!loadPath.endsWith("/")) {
            sbPath.append('/');
        }
        sbPath.append(databaseFileName);
        try {
            String pathToBase = sbPath.toString();
            String sql = "ATTACH DATABASE ? AS " + UPDATE_DB_NAME;
            db.execSQL(sql, new Object[]{pathToBase});
            String tableName = databaseFileName.replace(".db", "");
            try{
                validateTable(tableName);
            }
            catch(ValidateException ve){
                throw ve;
            }
            db.beginTransaction();
            try {
                // Objects whose name already exists in main are skipped, so repeated updates do
                // not fail on existing indexes.
                createIndexes(tableName, db);// indexes for app
                // The default SELECT * maps columns by position, so both tables need the same
                // column count and order.
                String updateTemplate;
                if (customizedUpdateTemplate != null)
                    updateTemplate = customizedUpdateTemplate.getTemplate("main", UPDATE_DB_NAME, tableName);
                else
                    updateTemplate = String.format("INSERT INTO main.%s SELECT * FROM update_db.%s",
                            quoteIdentifier(tableName), quoteIdentifier(tableName));
                db.execSQL(updateTemplate);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.execSQL("DETACH DATABASE " + UPDATE_DB_NAME);
        }
    }

    /**
     * Does nothing when the ORM manager has no model class for the name. Instantiation and access
     * failures become ValidateException. A Validatable model checks update_db.<table> itself;
     * otherwise only tables that RelatedReferenceModel marks as related references are checked for
     * the RelatedReferenceTable columns.
     */
    private void validateTable(String table) throws ValidateException {
        Class<?> tableClass = getTableClass(table);
        if (tableClass != null) {
            Object validatable;
            try {
                validatable = tableClass.newInstance();
            } catch (InstantiationException e1) {
                Logger.exception(e1);
                throw new ValidateException(e1.getMessage());
            } catch (IllegalAccessException e1) {
                Logger.exception(e1);
                throw new ValidateException(e1.getMessage());
            }
            if (!(validatable instanceof Validatable)) {
                if (RelatedReferenceModel.isTableRelatedReference(table)) {
                    Class<?> relatedReferenceClass = RelatedReferenceTable.class;
                    LiteErpOrmHelper.validateAllColumnsPresence(relatedReferenceClass, new StringBuffer(UPDATE_DB_NAME).append(".").append(table).toString());
                }
            } else {
                ((Validatable) validatable).validate((new StringBuffer(UPDATE_DB_NAME).append(".").append(table)).toString());
            }
        }
    }

    private Class<?> getTableClass(String table) {
        return LiteErp.getConfiguration().getOrmManager().getModelClass(table);
    }

    /**
     * Drops main's table if present and recreates it from the CREATE TABLE text stored in
     * update_db; if update_db has no such table, main is untouched. For example, CREATE TABLE
     * `goods` (...) becomes CREATE TABLE main.`goods` (...).
     */
    public static void replaceTable(String table, SQLiteDatabase db) {
        Cursor cur = db.rawQuery("SELECT sql FROM update_db.sqlite_master WHERE tbl_name=? AND type='table'", new String[]{table});
        if (cur.getCount() > 0) {
            if (isTableExist(table, db))
                db.execSQL(String.format("DROP TABLE main.%s", quoteIdentifier(table)));
            if (cur.moveToFirst()) {
                do {
                    String tableSql = cur.getString(0);
                    String quotedName = "`"+table+"`";
                    String preparedTableSql;
                    // The DDL is rewritten to target main by prefixing the first occurrence of the
                    // name. The backtick form is preferred, then the double-quoted form; otherwise
                    // the first plain match is used, which may sit inside an earlier word.
                    int dqPos = tableSql.indexOf("\"" + table + "\"");
                    if(tableSql.indexOf(quotedName)>0)
                        preparedTableSql = tableSql.replaceFirst(quotedName,"main."+quotedName);
                    else if (dqPos > 0)
                        preparedTableSql = tableSql.substring(0, dqPos) + "main." + tableSql.substring(dqPos);
                    else
                        preparedTableSql = tableSql.replaceFirst(table, "main." + quotedName);
                    Logger.info("CreateTableSql: "+preparedTableSql);
                    db.execSQL(preparedTableSql);
                }
                while (cur.moveToNext());
            }
        }
        cur.close();
    }

    /**
     * Doubles embedded quotes, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public static boolean isTableExist(String table, SQLiteDatabase db) {
        Cursor cur = db.rawQuery("SELECT sql FROM main.sqlite_master WHERE tbl_name=? AND type='table'", new String[]{table});
        boolean result;
        if (cur.getCount() > 0) {
            result = true;
        } else {
            result = false;
        }
        cur.close();
        return result;
    }

    /**
     * Runs the stored SQL of each non-table object that update_db holds for this table and whose
     * name main lacks. Rows with null sql are skipped; SQLite keeps null for indexes it creates
     * itself for UNIQUE and PRIMARY KEY constraints.
     */
    private void createIndexes(String table, SQLiteDatabase db) {
        Cursor cur = db.rawQuery("SELECT sql FROM update_db.sqlite_master WHERE tbl_name=? AND type !='table' AND name NOT IN (SELECT name FROM main.sqlite_master)", new String[]{table});
        if (cur.moveToFirst()) {
            do {
                if (!cur.isNull(0)) {
                    String tableSql = cur.getString(0);
                    db.execSQL(tableSql);
                }
            }
            while (cur.moveToNext());
        }
        cur.close();
    }

    /**
     * Only when main lacks PO_TablesInfo is its structure copied from update_db, with every
     * occurrence of the name prefixed by main. No rows are copied, and nothing is created if
     * update_db lacks the table too.
     */
    private void createInfoTableIfNotExist(SQLiteDatabase db) {
        Cursor cur = db.rawQuery(String.format("SELECT sql FROM main.sqlite_master WHERE tbl_name='%s' AND type='table'", tableInfo), null);
        if (cur.getCount() == 0) {
            cur.close();
            cur = db.rawQuery(String.format("SELECT sql FROM update_db.sqlite_master WHERE tbl_name='%s' AND type='table'", tableInfo), null);
            if (cur.moveToFirst()) {
                do {
                    String tableSql = cur.getString(0).replace(tableInfo, String.format("main.%s", tableInfo));
                    db.execSQL(tableSql);
                }
                while (cur.moveToNext());
                cur.close();
            }
        }
        cur.close();
    }
}
