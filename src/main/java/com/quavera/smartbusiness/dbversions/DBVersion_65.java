/*
 * Prepares the document tables for GUID-based linking. It first runs the same cleanup script as
 * step 62. It then adds guid_id to the purchases, sales, orders, payments and charges tables,
 * base_doc_guid_id to payments, and sync_status and agent_code to purchases, sales, payments and
 * charges. Each document row still lacking a guid_id gets a random UUID. Payments are then linked
 * to their base purchase or sale by matching document number. Finally the order import tables get
 * GUID columns, which this step leaves empty.
 */
package com.quavera.smartbusiness.dbversions;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.ChargesDocumentTable;
import com.quavera.smartbusiness.data.documents.OrdersTable;
import com.quavera.smartbusiness.data.documents.PaymentsTable;
import com.quavera.smartbusiness.data.documents.PurchasesTable;
import com.quavera.smartbusiness.data.documents.SalesTable;
import com.quavera.smartbusiness.data.sync.ImportOrdersItemsTable;
import com.quavera.smartbusiness.data.sync.ImportOrdersTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataTypes;

import java.util.List;
import java.util.UUID;

public class DBVersion_65 implements DBVersion {

    @Override
    public void upgrade(final SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // The cleanup has its own try block so a failing script does not stop the column
            // additions and GUID filling below.
            String sqlForRemove = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_remove_registrator_not_exist_debts_registers);
            long metadataPaymentId = MetadataHelper.getMetadataId(MetadataTypes.DOCUMENT, "payment");
            sqlForRemove = sqlForRemove.replace("{reg_id}", String.valueOf(metadataPaymentId))
                    .replace("{registrator_table}", LiteErpOrmHelper.getTableName(PaymentsTable.class));
            db.execSQL(sqlForRemove);
        } catch (Exception ex) {
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }

        try {
            LiteErp.getDbHelper();
            // Every column must exist before the UPDATE statements further down use it. One
            // failing add skips the rest of this block, including all GUID filling and linking.
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PaymentsTable.class), "base_doc_guid_id", "UUID");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ChargesDocumentTable.class), "guid_id", "UUID");
            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PurchasesTable.class), "guid_id", "UUID");
            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(SalesTable.class), "guid_id", "UUID");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(OrdersTable.class), "guid_id", "UUID");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PaymentsTable.class), "guid_id", "UUID");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PurchasesTable.class), "sync_status", "Integer");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PurchasesTable.class), "agent_code", "VARCHAR");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(SalesTable.class), "sync_status", "Integer");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(SalesTable.class), "agent_code", "VARCHAR");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PaymentsTable.class), "sync_status", "Integer");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(PaymentsTable.class), "agent_code", "VARCHAR");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ChargesDocumentTable.class), "sync_status", "Integer");

            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ChargesDocumentTable.class), "agent_code", "VARCHAR");

            Dao<PurchasesTable, Long> guidDocDao = DaoManager.createDao(connectionSource, PurchasesTable.class);
            // Only _id is read and only guid_id written: the full rows refer to counterparts, whose
            // table lacks the columns steps 67 and 68 add, so reading or writing them whole fails.
            List<PurchasesTable> items = guidDocDao.queryBuilder().selectColumns("_id").where().isNull("guid_id").query();
            for (PurchasesTable purchasesItem : items) {
                // Each row gets its own UPDATE with a fresh UUID string, and the values are bound
                // as parameters. Rows that already have a guid_id are not selected, so running the
                // step again keeps existing GUIDs.
                guidDocDao.updateRaw("update doc_purchases set guid_id = ? where _id = ?", UUID.randomUUID().toString(), String.valueOf(purchasesItem.getId()));
            }

            // This must run after purchases have GUIDs, or the subquery would only find nulls. A
            // payment with base_doc 15 and type 'purchase' takes the guid_id of one doc_purchases
            // row numbered 15. Limit 1 picks a single row if numbers repeat, and with no match the
            // subquery yields NULL, so the payment stays unlinked.
            db.execSQL("update doc_payments set base_doc_guid_id = " +
                    "(select guid_id from doc_purchases dp where dp.[number] = doc_payments.[base_doc] and base_doc_type = 'purchase' limit 1)" +
                    " where [base_doc_guid_id] is null");

            Dao<SalesTable, Long> guidSDocDao = DaoManager.createDao(connectionSource, SalesTable.class);
            List<SalesTable> salesItems = guidSDocDao.queryBuilder().selectColumns("_id").where().isNull("guid_id").query();
            for (SalesTable salesItem : salesItems) {
                guidSDocDao.updateRaw("update doc_sales set guid_id = ? where _id = ?", UUID.randomUUID().toString(), String.valueOf(salesItem.getId()));
            }

            // The is null filter limits this pass to payments the purchase pass left unlinked, so
            // a payment already tied to a purchase keeps its link. Sales must have their GUIDs
            // first, which the loop above ensures.
            db.execSQL("update doc_payments set base_doc_guid_id = " +
                    "(select guid_id from doc_sales dp where dp.[number] = doc_payments.[base_doc] and base_doc_type = 'sale' limit 1)" +
                    " where [base_doc_guid_id] is null");

            Dao<OrdersTable, Long> guidDocOrders = DaoManager.createDao(connectionSource, OrdersTable.class);
            List<OrdersTable> itemsOrders = guidDocOrders.queryBuilder().selectColumns("_id").where().isNull("guid_id").query();
            // Orders, charges and payments get GUIDs too, but no payment link to them is built
            // here.
            for (OrdersTable purchasesItem : itemsOrders) {
                guidDocOrders.updateRaw("update doc_orders set guid_id = ? where _id = ?", UUID.randomUUID().toString(), String.valueOf(purchasesItem.getId()));
            }

            Dao<ChargesDocumentTable, Long> guidDocCharges = DaoManager.createDao(connectionSource, ChargesDocumentTable.class);
            List<ChargesDocumentTable> itemsCharges = guidDocCharges.queryBuilder().selectColumns("_id").where().isNull("guid_id").query();
            for (ChargesDocumentTable chargesItem : itemsCharges) {
                guidDocCharges.updateRaw("update doc_charges set guid_id = ? where _id = ?", UUID.randomUUID().toString(), String.valueOf(chargesItem.getId()));
            }

            Dao<PaymentsTable, Long> guidDocPayments = DaoManager.createDao(connectionSource, PaymentsTable.class);
            List<PaymentsTable> itemsPayments = guidDocPayments.queryBuilder().selectColumns("_id").where().isNull("guid_id").query();
            for (PaymentsTable chargesItem : itemsPayments) {
                guidDocPayments.updateRaw("update doc_payments set guid_id = ? where _id = ?", UUID.randomUUID().toString(), String.valueOf(chargesItem.getId()));
            }

            LiteErp.getDbHelper();
            // The import tables only get the new columns; no values are written into them in this
            // step.
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ImportOrdersTable.class), "guid_id", "UUID");
            LiteErp.getDbHelper();
            SQLiteHelper.addColumnToTable(db, LiteErpOrmHelper.getTableName(ImportOrdersItemsTable.class), "base_doc_guid_id", "UUID");
        } catch (Exception ex) {
            // Only the message is logged. A failure midway leaves some tables with columns or
            // GUIDs and others without.
            Logger.error("onDatabaseUpgrade", "Cannot updgrade database. " + ex.getMessage());
        }
    }
}
