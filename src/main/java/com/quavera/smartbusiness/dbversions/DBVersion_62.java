/*
 * Rebuilds the debts register rows produced by payments. First a raw SQL script is run directly on
 * the database, with its placeholders filled in. Then every payment that has a counterpart is
 * loaded. Inside one ORM transaction, all register rows registered by the payment document type
 * are deleted, and PaymentDocumentModel creates one new row for each loaded payment. A failure in
 * the script or the metadata lookup skips the whole rebuild. A SQLException during the rebuild is
 * logged by the inner catch. Neither kind of failure is rethrown.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.PaymentsTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.registers.DebtsTable;
import com.quavera.smartbusiness.models.PaymentDocumentModel;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataTypes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DBVersion_62 implements DBVersion {

    @Override
    public void upgrade(final SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // The script comes from an app raw resource, so reading it needs the current activity
            // as context.
            String sqlForRemove = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_remove_registrator_not_exist_debts_registers);
            long metadataPaymentId = MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment");
            // The script is a template. If the payment metadata id is 7, each {reg_id} becomes
            // "7", and {registrator_table} becomes the mapped name of the payments table.
            sqlForRemove = sqlForRemove.replace("{reg_id}", String.valueOf(metadataPaymentId))
                    .replace("{registrator_table}", LiteErpOrmHelper.getTableName(PaymentsTable.class));
            db.execSQL(sqlForRemove);

            try {
                final Dao<PaymentsTable, Long> paymentDao = DaoManager.createDao(connectionSource, PaymentsTable.class);
                // All payments are loaded before the transaction starts, so the rebuild uses this
                // snapshot.
                // Only the columns createPaymenDebtstRegister reads, and counterparts by _id: whole rows
                // would read columns that steps 65 and 68 add, which the tables lack at this step. A payment
                // without a counterpart gets no row, as the register needs one.
                final Dao<CounterpartsTable, Long> counterpartDao = DaoManager.createDao(connectionSource, CounterpartsTable.class);
                // Payments are collected counterpart by counterpart, so the list is ordered by
                // counterpart first, and counterparts with no payments add nothing.
                final List<PaymentsTable> allPayments = new ArrayList<>();
                for (CounterpartsTable counterpart : counterpartDao.queryBuilder().selectColumns("_id").query()) {
                    for (PaymentsTable payment : paymentDao.queryBuilder().selectColumns("_id", "date_time", "sum", "base_doc_type").where().eq("counterpart_id", counterpart).query()) {
                        // The selected columns do not fill the counterpart reference, so the
                        // counterpart from the outer loop is attached by hand before the model
                        // reads it.
                        payment.setCounterpart(counterpart);
                        allPayments.add(payment);
                    }
                }
                final Dao<DebtsTable, Long> regDao = DaoManager.createDao(connectionSource, DebtsTable.class);
                TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The delete removes every register row whose registrator is the payment
                        // type, not only those of the loaded payments. Rows left by deleted
                        // payments, or by payments without a counterpart, are therefore not
                        // recreated.
                        String deleteStatement = regDao.deleteBuilder().where().eq("registrator_id", metadataPaymentId).prepare().getStatement();
                        db.execSQL(deleteStatement);
                        for (PaymentsTable table : allPayments) {
                            DebtsTable reg_record = PaymentDocumentModel.createPaymenDebtstRegister(table);
                            reg_record.setRegistrator(metadataPaymentId);
                            // Each new row points back to its source: registrator is the document
                            // type id, and the registrator object id is the payment's _id.
                            reg_record.setRegistratorObjectId(table.getId());
                            regDao.create(reg_record);
                        }
                        return null;
                    }
                });
            }catch (SQLException e){
                // This catches SQLException from the DAO creation, the snapshot queries or the
                // transaction; the outer catch handles the script step.
                Logger.exception(e);
            }
        } catch (Exception ex) {
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
