/*
 * Maps sales documents from an XML sync feed into import tables, then posts them into registers.
 * Each document header row becomes an ImportSalesTable record through getItem, and each item row
 * becomes an ImportSalesItemsTable record tagged with its document number. The final item table is
 * SalesItemsTable, and the header table comes from the base class. Once the base class has run its
 * extra SQL, two raw SQL templates are filled in and executed: one writes item rest register rows
 * and one writes debt register rows. checkImportedData stops at a missing stockroom reference and
 * otherwise runs the base checks.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.StartEnvironment;
import com.quavera.smartbusiness.data.documents.SalesItemsTable;
import com.quavera.smartbusiness.data.sync.ImportItemsDocumentTableTable;
import com.quavera.smartbusiness.data.sync.ImportSalesItemsTable;
import com.quavera.smartbusiness.data.sync.ImportSalesTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataTypes;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class SyncImportSalesModel extends DocItemsImportModel {

    public SyncImportSalesModel(MetadataBase metaDataModel) {
        super(metaDataModel);
    }

    @Override
    protected Class<? extends EmptyTable> getDocItemsTable() {
        return SalesItemsTable.class;
    }

    @Override
    protected Class<? extends ImportItemsDocumentTableTable> getDocItemsImportTable() {
        return ImportSalesItemsTable.class;
    }

    @Override
    protected Class<? extends EmptyTable> getImportSrcTable() {
        return ImportSalesTable.class;
    }

    @Override
    protected ImportItemsDocumentTableTable getRowItemsInstanceToImportTableAdd() {
        return new ImportSalesItemsTable();
    }

    /**
     * Only the document number is set in this override; the item XML node argument is not read
     * here.
     */
    @Override
    protected void setRowItemsDataFromXml(ImportItemsDocumentTableTable itemToAdd, Node item, String docNumber) {
        ((ImportSalesItemsTable) itemToAdd).setDocId(docNumber);
    }

    @Override
    protected EmptyTable getItem(Node row) {
        ImportSalesTable itemToReturn = new ImportSalesTable();
        itemToReturn.counterpart_id = getDataFromFields(row, "counterpart_code");
        itemToReturn.cat_price = getDataFromFields(row, "catprice_code");
        itemToReturn.setStockroom(getDataFromFields(row, "stockroom_code"));

        // The agent code and sync status do not come from the row: every header gets the agent
        // code held by the model and status 1.
        itemToReturn.agent_code = agentCode;
        itemToReturn.sync_status = 1;
        itemToReturn.setInfo(getDataFromFields(row, "info"));
        itemToReturn.setSaveDateTime(getDataFromFields(row, "save_date_time"));
        itemToReturn.setDateTime(getDataFromFields(row, "date_time"));
        itemToReturn.setSum(getDataFromFields(row, "sum"));
        itemToReturn.setSumNoDiscount(getDataFromFields(row, "sum_no_discount"));
        itemToReturn.setDiscount(getDataFromFields(row, "discount"));
        itemToReturn.setNumber(getDataFromFields(row, "number"));
        itemToReturn.guid_id = Utils.tryParseUUID(getDataFromFields(row, "guid_id"));
        return itemToReturn;
    }

    @Override
    protected void importDataFromTablesAdditionalSql(SQLiteDatabase db) {
        // The base step runs first, so its SQL has already been applied and nextDestinatinTableId
        // is read after it when the placeholders below are filled.
        super.importDataFromTablesAdditionalSql(db);
        // reg_id is the metadata id of the "sale" document type, and it is substituted into both
        // templates.
        long reg_id = SbLiteErp.getMetadataManager().getMetadata("sale", MetadataTypes.DOCUMENT).getId();
        String sql = Utils.readRawTextFile(StartEnvironment.getActivity(), R.raw.sql_register_rest_items_insert);
        sql = sql.replace("{reg_id}", String.valueOf(reg_id));
        sql = sql.replace("{first_new_imported_id}", String.valueOf(nextDestinatinTableId));
        // Item rests are posted with direction -1 while debts below use 1, so the same sales move
        // the two registers with opposite signs.
        sql = sql.replace("{direction}", "-1");
        sql = sql.replace("{doc_destination_items}", LiteErpOrmHelper.getTableName(getDocItemsTable()));
        sql = sql.replace("{doc_destination}", getDestinationTableName());
        String debtsSql = Utils.readRawTextFile(StartEnvironment.getActivity(), R.raw.sql_register_debts_insert);
        debtsSql = debtsSql.replace("{reg_id}", String.valueOf(reg_id));
        debtsSql = debtsSql.replace("{first_new_imported_id}", String.valueOf(nextDestinatinTableId));
        debtsSql = debtsSql.replace("{direction}", "1");
        debtsSql = debtsSql.replace("{doc_destination}", getDestinationTableName());
        // Rests are inserted before debts; execSQL runs one statement per call, so each template
        // is executed as a single statement.
        db.execSQL(sql);
        db.execSQL(debtsSql);
    }

    @Override
    protected void checkImportedData(SQLiteDatabase db) {

        // {import_doc_tabl} is left as a placeholder for checkNotImportedData; the query yields
        // each distinct stockroom value with no matching code in ref_stockrooms, one row per value
        // because of the group by.
        ArrayList<ValueListTable> notSyncedRefsCodes = checkNotImportedData(db, "select [stockroom_id] as [code] from {import_doc_tabl} where [stockroom_id] not in (select [code] from ref_stockrooms) group by [stockroom_id]");
        // When any stockroom is missing, only this message is appended to the journal and the base
        // checks are skipped; with none missing, the base class runs its own checks.
        if (notSyncedRefsCodes.size() > 0) {
            String notSyncedCounterparts = Utils.getLocaleString(R.string.sync_order_not_imported_data_error_by_stockrooms_template)
                    .replace("{agent}", agentCode)
                    .replace("{refs_to_add}", getNotSyncRefs(notSyncedRefsCodes));
            outPutJournal.append(notSyncedCounterparts);
        } else {
            super.checkImportedData(db);
        }
    }
}
