/*
 * Wraps the document table behind a Journal so it can be listed, edited, deleted and summarised.
 * The constructor resolves the table DAO once from the document's table class. The instance
 * methods do three jobs: they rewrite one column value across rows, delete a document through a
 * DocumentModel, and build the list SQL. The static helpers only scan a cursor that must expose a
 * date_time column of epoch milliseconds. getReport sums chosen numeric columns over rows within
 * an inclusive date range, and GetMinDate finds the earliest timestamp.
 */
package com.obnoria.erp.models;

import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Journal;

import java.sql.SQLException;
import java.util.Date;

public class JournalModel extends ModelBase implements ExportableModel {
    private EmptyTableDao daoModel ;

    public JournalModel(Journal metadata)
    {
        super(metadata);
        // Resolved once here; getDaoModel and getDao both return this same instance for the
        // object's lifetime.
        daoModel = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(getMetadata().getDocument().getTableClass());
    }

    @Override
    public Journal getMetadata(){
        // The cast holds because the only constructor takes a Journal.
        return (Journal)super.getMetadata();
    }

    public EmptyTableDao getDaoModel() {
        return daoModel;
    }

    public Dao<EmptyTable,Long> getDao(){
        return daoModel.getDao();
    }

    // only for documents
    public void updateFieldValue(String fieldToUpdate , String oldFieldValue, String newFieldValue ){
        try {
            LiteErpOrmHelper helper =  LiteErp.getDbHelper();
            String tableForUpdate  = LiteErpOrmHelper.getTableName(getMetadata().getDocument().getTableClass());
                // A column the document table lacks is skipped without any error; any exception is
                // logged and swallowed, so callers get no signal of failure.
                if(SQLiteHelper.hasColumn(tableForUpdate , fieldToUpdate)){

                    // Names are spliced into the text because SQL parameters cannot bind
                    // identifiers; only the values are bound. For example, field parent, old A1
                    // and new B2 on table doc gives "update doc set parent = ? where parent = ?"
                    // with arguments B2 and A1, so every row holding A1 becomes B2.
                    String updateParentCodeSql = "update {tbl_for_update} set {field} = ? where {field} = ?"
                            .replace("{tbl_for_update}" , tableForUpdate)
                            .replace("{field}" , fieldToUpdate);
                    helper.getReadableDatabase().execSQL(updateParentCodeSql, new Object[]{newFieldValue, oldFieldValue});
                }


        }catch (Exception ex){
            Logger.exception(ex);
        }
    }

    public void deleteDocument( long id) throws DocumentException {
        // A new DocumentModel built from the same document metadata does the delete; an
        // SQLException is logged and rethrown as DocumentException carrying the id.
        DocumentModel docModel = new DocumentModel(getMetadata().getDocument());
        try {
            docModel.delete(id);
        } catch (SQLException e) {
           Logger.exception(e);
            throw new DocumentException("Error deleting document with id: " + id);
        }
    }

    public static class ReportResults{
        public int count;
        public double[] values;
    }

    /**
     * Returns null for an empty cursor, otherwise a result even when no row falls in range.
     * Example: rows at t=5, 10 and 20 with sum 1, 2 and 4, fields {"sum"}, range 5..10 gives count
     * 2 and values {3}.
     */
    public static ReportResults getReport(Date dateFrom, Date dateTill, Cursor cursor, String[] fields){
        ReportResults results = null;
        if(!cursor.moveToFirst())
            return results;
        int count = 0;
        // Throws if the cursor has no date_time column, while missing summed fields only leave
        // their totals at 0.
        int datetimeIdx = cursor.getColumnIndexOrThrow("date_time");

        int[] fieldsIdx =  new int[fields.length];
        double[] values = new double[fields.length];
        for(int i = 0; i < fields.length; i++)
            fieldsIdx[i] = cursor.getColumnIndex(fields[i]);

        do{
            long datetime = cursor.getLong(datetimeIdx);
            if(dateFrom.getTime() <= datetime && datetime <= dateTill.getTime()) {
                for (int i = 0; i < fieldsIdx.length; i++) {
                    // -1: the requested field is not in the cursor
                    if(fieldsIdx[i] >= 0)
                        values[i] += cursor.getDouble(fieldsIdx[i]);
                }
                count++;
            }
        }while(cursor.moveToNext());
        results = new ReportResults();
        results.count = count;
        results.values = values;
        return results;
    }

    /**
     * Starts from the current time, so an empty cursor or rows only in the future yield "now"; the
     * result is never later than the moment of the call.
     */
    public static long GetMinDate(Cursor cursor){
        if(!cursor.moveToFirst())
            return System.currentTimeMillis();
        long minDate = System.currentTimeMillis();
        int datetimeIdx = cursor.getColumnIndexOrThrow("date_time");
        do{
            long newDateVal = cursor.getLong(datetimeIdx);
            if(newDateVal < minDate)
                minDate = newDateVal;
        }while(cursor.moveToNext());
        return minDate;
    }

    @Override
    public String getSQLTemplate(){
        // Newest rows come first, with the column qualified by the document's table name.
        String orderSql = String.format("ORDER BY %s.%s DESC",
               LiteErpOrmHelper.getTableName(getMetadata().getDocument().getTableClass()), "date_time");
        return ReferenceRelationSqlManager.GetSqlByTableclass(getMetadata().getDocument().getTableClass(), "", orderSql);
    }
}
