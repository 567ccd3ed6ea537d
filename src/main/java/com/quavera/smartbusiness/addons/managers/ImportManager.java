/*
 * Loads CSV text into a staging table and then copies the staged rows into a destination table
 * with SQL. importData starts a new journal, then importItems maps header names to column
 * positions, checks that the required fields are present, empties the staging table and stores
 * each data row in its own transaction. importDataFromTables then builds update and insert
 * statements from a raw SQL template and runs the ones that actionType selects, all in one
 * transaction. Subclasses supply the staging table class, the row-to-entity mapping, the
 * destination table name and the required header names. Error messages build up in outPutJournal,
 * which exists only once importData has started.
 */
package com.quavera.smartbusiness.addons.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.quavera.smartbusiness.R;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

public abstract class ImportManager {
    public static enum ImportType {Items, Customers}

    protected Context context;
    /**
     * Starts at the staging table's next id and goes up by one after each stored row; when a row
     * fails it is read again from the table.
     */
    protected long startImportItemsId;
    protected String csvContent;
    protected String csvSeparator;
    protected SyncXmlImportBaseModel.ImportActionType actionType;
    /**
     * Maps each header cell, exactly as split from the first line, to its zero-based column index;
     * getDataFromFields reads row cells through it.
     */
    protected HashMap<String, Integer> fieldsPositions;
    protected ImportType importType;
    /**
     * Holds the validation errors and failed rows of the latest run, one per line.
     */
    protected StringBuilder outPutJournal;

    public interface UpdateJournal {
        void sendData(String progress);
    }

    public ImportManager(Context context, String csvContent, SyncXmlImportBaseModel.ImportActionType actionType) {
        this.csvContent = csvContent;
        this.actionType = actionType;
        this.fieldsPositions = new HashMap<String, Integer>();
        this.context = context;
        // Comma unless setCsvSeparator changes it; getCells quotes it with Pattern.quote, so
        // separators such as ";" or "|" match literally.
        this.csvSeparator = ",";
    }

    public ImportManager setCsvSeparator(String csvSeparator) {
        this.csvSeparator = csvSeparator;
        return this;
    }

    public String getOutPutJournal() {
        // The builder is created only in importData, so calling this first dereferences null.
        return outPutJournal.toString();
    }

    protected String getImportSrcTableName() {
        return LiteErp.getDbHelper().getTableName(getImportSrcTable());
    }

    public void importData() {
        outPutJournal = new StringBuilder();
        importItems();
        // Runs even when validateFields failed, in which case importItems has neither cleared nor
        // filled the staging table.
        importDataFromTables();
    }

    protected void importItems() {
        final Scanner scanner = new Scanner(csvContent);
        // csvContent must hold at least one line, because Scanner.nextLine throws
        // NoSuchElementException on empty text.
        final String headerLine = scanner.nextLine();
        fillFieldsWithPosition(getCells(headerLine));
        if (validateFields()) {
            clearDb();

            startImportItemsId = LiteErpOrmHelper.getNextId(getImportSrcTable());
            while (scanner.hasNextLine()) {
                String csvRecord = scanner.nextLine();
                String fields[] = getCells(csvRecord);
                addCsvFieldsToDb(fields);
            }
        }
    }

    /**
     * Returns false at the first required name missing from the header and records one localized
     * message naming that field and the full required list; the comparison is exact and
     * case-sensitive.
     */
    protected boolean validateFields() {
        boolean valid = false;
        final String[] fieldsToCheck = getFieldsToCheck();
        final List<String> csvFields = new ArrayList<String>(fieldsPositions.keySet());
        for (String checkField : fieldsToCheck) {
            if (!csvFields.contains(checkField)) {
                final String errorDesc = Utils.getLocaleString(R.string.import_fields_error_desc)
                                            .replace("{field}", checkField)
                                            .replace(" {fields}", Utils.Join(fieldsToCheck, ", ", ""));
                outPutJournal.append(errorDesc + "\n");
                return valid;
            }
        }
        valid = true;
        return valid;
    }

    protected void clearDb() {
        try {
            // Deletes every staging row so earlier runs do not carry over; an SQLException is only
            // logged and the import goes on.
            LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(getImportSrcTable())
                    .getDao().deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.exception("when_clear_import_db", e);
        }
    }

    protected String getInsertToImportTableSql() {
        // The template's table placeholders are filled here, while {columns} is left for
        // importDataFromTables to fill.
        final String sql_insert_into = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_import_table_insert)
                .replace("{distination_tbl}", getDestinationTableName());
        return sql_insert_into.replace("{import_table}", LiteErp.getDbHelper().getTableName(getImportSrcTable()));
    }

    protected void importDataFromTables() {
        try {
            final String itemInsertTemplateSql = getInsertToImportTableSql();

            String[] columns = LiteErpOrmHelper.getColumnNames(getImportSrcTable());
            ArrayList<String> listCollumns = new ArrayList<String>();
            listCollumns.addAll(Arrays.asList(columns));
            // The staging primary key is left out, so the destination table keeps its own ids.
            listCollumns.remove("_id");
            String[] columnsWithoutId = listCollumns.toArray(new String[0]);
            final String item_insert_columns = Utils.Join(columnsWithoutId, ",", "[{content_to_replace}]");
            final String itemInserSql = itemInsertTemplateSql.replace("{columns}", item_insert_columns);

            // Matches staging rows to destination rows on the "code" column.
            final String itemUpdateSql = SyncXmlImportBaseModel.getUpdateStatement(getDestinationTableName(), getImportSrcTableName(), columnsWithoutId, "code");

            final Callable callable = new Callable<Void>() {
                public Void call() throws Exception {
                    final SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();

                    // For UpdateAndInsert the update runs before the insert, both inside the same
                    // transaction.
                    if (actionType == SyncXmlImportBaseModel.ImportActionType.Update
                            || actionType == SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert) {
                        db.execSQL(itemUpdateSql);
                    }

                    if (actionType == SyncXmlImportBaseModel.ImportActionType.Insert
                            || actionType == SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert) {
                        db.execSQL(itemInserSql);
                    }

                    // Subclass hook that runs in the same transaction after the update and insert
                    // steps, so its statements roll back with them.
                    importDataFromTablesAdditionalSql(db);
                    return null;
                }
            };
            // Any failure rolls back the whole copy and surfaces as the SQLException logged below.
            TransactionManager.callInTransaction(LiteErp.getDbHelper().getConnectionSource(), callable);
        } catch (SQLException e) {
            Logger.exception("when_import_data_from_db", e);
        }
    }

    protected void importDataFromTablesAdditionalSql(SQLiteDatabase db) {
        //empty
    }


    /**
     * Stores one CSV row together with any related rows from the subclass hook inside one
     * transaction, so a failure leaves none of them behind. The result is true on success;
     * importItems ignores it.
     */
    protected boolean addCsvFieldsToDb(final String[] fields) {
        boolean imported = false;
        try {
            final Dao<EmptyTable, Long> itemsDao = LiteErp.getConfiguration().getOrmManager()
                    .getTableDaoInstance(getImportSrcTable()).getDao();
            final Callable callable = new Callable<Void>() {
                public Void call() throws Exception {
                    final EmptyTable itemTocreate = getItem(fields);
                    itemsDao.create(itemTocreate);
                    addRelateCsvdDataToDb(fields);
                    startImportItemsId++;
                    return null;
                }
            };
            TransactionManager.callInTransaction(LiteErp.getDbHelper().getConnectionSource(), callable);
            imported = true;
        } catch (SQLException e) {
            // After a rollback the counter may be ahead of the table, so it is reset from the
            // table's next id before the next row is stored.
            startImportItemsId = LiteErpOrmHelper.getNextId(getImportSrcTable());
            outPutJournal.append("data was not imported: " + Utils.Join(fields, " , ", "") + "\n");
            Logger.exception("when_import_data_to_db", e);
            imported = false;
        }
        return imported;
    }

    protected void addRelateCsvdDataToDb(String fields[]) throws Exception {
        //do nothing
    }

    protected abstract Class<? extends EmptyTable> getImportSrcTable();

    protected abstract EmptyTable getItem(String[] fields);

    protected abstract String getDestinationTableName();

    protected abstract String[] getFieldsToCheck();

    protected String getDataFromPosition(String[] dataFields, int fieldPosition) {
        // Returns "" for positions past the end of the row; String.split drops trailing empty
        // cells, so "a,b,," yields only two cells.
        return fieldPosition < dataFields.length ? dataFields[fieldPosition] : "";
    }

    protected String getDataFromFields(String[] dataFields, final String field) {
        final Integer fieldPosition = fieldsPositions.get(field);
        // With header "code,name" the map is {code=0, name=1}; for row "A1" the value of "name" is
        // "" because the row has only one cell, and an unknown field also gives "".
        return fieldPosition != null && fieldPosition < dataFields.length ? dataFields[fieldPosition] : "";
    }

    protected void fillFieldsWithPosition(String[] fields) {
        int i = 0;
        for (String field : fields) {
            indexField(field, i);
            i++;
        }
    }

    protected void indexField(String field, int position) {
        // With a repeated header name the later position overwrites the earlier one.
        fieldsPositions.put(field, position);
    }

    protected String removePrefix(String text, String prefixToRemove) {
        // removePrefix("SKU-12", "SKU-") gives "12"; text without the prefix comes back unchanged.
        final int startPos = text.startsWith(prefixToRemove) ? 0 + prefixToRemove.length() : 0;
        return !text.startsWith(prefixToRemove) ? text : text.substring(startPos, text.length());
    }


    protected String[] getCells(String line) {
        // Splits only on separators followed by an even number of double quotes up to the end of
        // the line, that is, separators outside quotes. For example a,"b,c",d gives a, "b,c" and
        // d, with the quotes kept in the middle cell.
        final String templateToSplit = "{separator}(?=([^\"]*\"[^\"]*\")*[^\"]*$)".replace("{separator}", Pattern.quote(this.csvSeparator));
        return line.split(templateToSplit);
    }
}
