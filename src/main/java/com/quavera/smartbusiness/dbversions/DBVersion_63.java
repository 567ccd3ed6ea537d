/*
 * Runs three independent upgrade steps, each in its own try block, so a caught failure in one does
 * not stop the next. The first step rebuilds the payment rows of the debts register from a
 * snapshot of payments that have a counterpart: it deletes every row registered by the payment
 * type and creates one row per payment. The second step deletes two report settings and the orders
 * journal column settings for the stockroom columns. The third step adds an Integer send_status
 * column to the purchases, sales and orders tables.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.quavera.smartbusiness.data.documents.OrdersTable;
import com.quavera.smartbusiness.data.documents.PaymentsTable;
import com.quavera.smartbusiness.data.documents.PurchasesTable;
import com.quavera.smartbusiness.data.documents.SalesTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.registers.DebtsTable;
import com.quavera.smartbusiness.models.PaymentDocumentModel;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.data.SettingsTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.metadata.MetadataTypes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DBVersion_63 implements DBVersion {

    @Override
    public void upgrade(final SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // The payment document type id is looked up once and used both to select the rows to
            // delete and to stamp each new row.
            long metadataPaymentId = MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment");

            final Dao<PaymentsTable, Long> paymentDao = DaoManager.createDao(connectionSource, PaymentsTable.class);
            // Payments are read outside the transaction, and the rebuild inside it works from that
            // list.
            // Only the columns createPaymenDebtstRegister reads, and counterparts by _id: whole rows
            // would read columns that steps 65 and 68 add, which the tables lack at this step. A payment
            // without a counterpart gets no row, as the register needs one.
            final Dao<CounterpartsTable, Long> counterpartDao = DaoManager.createDao(connectionSource, CounterpartsTable.class);
            final List<PaymentsTable> allPayments = new ArrayList<>();
            // Building the list per counterpart means the order is counterpart first, and the
            // counterpart from the loop stands in for the reference that the selected columns
            // leave unfilled.
            for (CounterpartsTable counterpart : counterpartDao.queryBuilder().selectColumns("_id").query()) {
                for (PaymentsTable payment : paymentDao.queryBuilder().selectColumns("_id", "date_time", "sum", "base_doc_type").where().eq("counterpart_id", counterpart).query()) {
                    payment.setCounterpart(counterpart);
                    allPayments.add(payment);
                }
            }
            final Dao<DebtsTable, Long> regDao = DaoManager.createDao(connectionSource, DebtsTable.class);
            final long finalMetadataPaymentId = metadataPaymentId;
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // This delete clears all payment-type rows, including those whose payment no
                    // longer exists or has no counterpart; only the loaded payments get rows back.
                    String deleteStatement = regDao.deleteBuilder().where().eq("registrator_id", finalMetadataPaymentId).prepare().getStatement();
                    db.execSQL(deleteStatement);
                    for (PaymentsTable table : allPayments) {
                        DebtsTable reg_record = PaymentDocumentModel.createPaymenDebtstRegister(table);
                        reg_record.setRegistrator(finalMetadataPaymentId);
                        // The new row links to its source through the type id and the payment's
                        // _id.
                        reg_record.setRegistratorObjectId(table.getId());
                        regDao.create(reg_record);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // Only SQLException is caught here. An unchecked exception raised before the
            // transaction leaves upgrade at once and skips the settings and column steps below.
            Logger.exception(e);
        }

        try {
            final Dao<SettingsTable, Long> settingsDao = DaoManager.createDao(connectionSource, SettingsTable.class);
            // Rows are matched by key, and a key that is not present deletes nothing.
            db.execSQL(settingsDao.deleteBuilder().where().eq("SETTINGS_KEY", "FIN_RESULTS_REPORT_SMS_SETTINGS").prepare().getStatement());
            db.execSQL(settingsDao.deleteBuilder().where().eq("SETTINGS_KEY", "FIN_RESULTS_REPORT_EMAIL_SETTINGS").prepare().getStatement());
            // Square brackets quote identifiers in SQLite, which is needed for the reserved word
            // table. Only the orders journal rows for the two stockroom columns are removed; other
            // layouts keep their settings.
            db.execSQL("delete from column_settings where [table] = 'doc_orders' and layout ='journal' " +
                    "and ([column_name] = 'stockroom_code' or [column_name] = 'stockroom_name')");
        } catch (Exception e) {
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + e.getMessage());
        }

        try {
            LiteErp.getDbHelper();
            // The adds run in sequence. If purchases throws, sales and orders are left without
            // send_status until this step runs again.
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PurchasesTable.class), "send_status", "Integer");
            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(SalesTable.class), "send_status", "Integer");
            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(OrdersTable.class), "send_status", "Integer");
        } catch (Exception ex) {
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
