/*
 * Links a base items document to its "payment" documents. Adding a row opens the payment document
 * editor, non-editable, prefilled with the base document's agent, guid, counterpart, number, date
 * and the sum still unpaid. Deleting the base document, or rolling back its actions, looks up
 * payments whose base_doc_type and base_doc_guid_id match it and deletes each through a payment
 * DocumentModel. Deleting a single row also goes through that model, so row ids are payment
 * document ids.
 */
package com.quavera.smartbusiness.docsubtables.models;

import android.database.Cursor;
import android.os.Bundle;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTable;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.AgentGuidDocument;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.models.SubTableModel;

import java.sql.SQLException;
import java.util.List;

public class PaymentsSubTableModel extends SubTableModel {

    public PaymentsSubTableModel(SubTable subTable){
        super(subTable);
    }

    /**
     * Sums the "sum" column over all rows, for example 30 and 45.5 give 75.5; an empty cursor
     * gives 0. The cursor is left past its last row.
     */
    public double calculatePaidSum(Cursor cursor){
        double result = 0;
        if (!cursor.moveToFirst())
            return result;
        int positions = 0;
        int columnIdxSum = cursor.getColumnIndex("sum");
        do {
            positions++;
            result+= cursor.getDouble(columnIdxSum);
        } while (cursor.moveToNext());

        return result;
    }

    @Override
    public void addNewSubTableItem(Document baseDocMetaData, DocumentModel baseDocTableCurrentInstance, EmptyTable data) {
        Document paymentDoc =  LiteErp.getMetadataManager().getDocuments().get("payment");
        Bundle extras = new Bundle();
        extras.putString("base_doc_name", baseDocMetaData.getName());
        ItemsDocumentTable docTable = (ItemsDocumentTable)baseDocTableCurrentInstance.getTable();
        // Total of the base document, compared below with what the payments sub-table already
        // holds.
        double sumToPaid = docTable.getSum();
        double paidSum = calculatePaidSum(subTable.getSubTablePresenter().getTableView().getChildrenView().getCursor());
        ItemsDocumentTable tableToSerialize = new ItemsDocumentTable();
        tableToSerialize.setAgentCode(docTable.getAgentCode());
        tableToSerialize.setGuid_id(docTable.getGuid_id());
        tableToSerialize.setCounterpart(docTable.getCounterpart());
        // Prefills the unpaid remainder, never negative: total 100 with 75.5 paid gives 24.5,
        // while 120 paid gives 0.
        tableToSerialize.setNumber(docTable.getNumber()).setSum(sumToPaid > paidSum ? sumToPaid - paidSum : 0);
        tableToSerialize.setDateTime(docTable.getDateTime());
        // Only the fields set above travel to the payment editor, not the whole base document.
        extras.putSerializable("base_doc_table", tableToSerialize);
        extras.putBoolean("editable",false);
        // Starts the payment editor with request code 103; the sub-table's tree view id goes along
        // so the result can be routed back to it.
        subTable.getSubTablePresenter().getSubTableContext().startActivityForResult(paymentDoc, 103, extras, subTable.getTableTreeViewId());

    }

    @Override
    public void deleteMainDoc(Document baseDocMetaData, long baseDocToDelete){
        EmptyTableDao docTableDao = LiteErp.getOrmManager().getTableDaoInstance(baseDocMetaData.getTableClass());
        try {
            // Reloads the base document by _id; if no row matches, nothing is deleted.
            List<EmptyTable> doc = docTableDao.getDao().queryBuilder().where().eq("_id", baseDocToDelete).query();
            if (doc.size() > 0) {
                DocumentTable docTable = (DocumentTable) doc.get(0);
                // Returns null when the lookup fails, which the check below handles.
                List<EmptyTable> paymentDocsToDelete = getPaymentDocTableByBaseTable(baseDocMetaData, docTable);
                if (paymentDocsToDelete != null && paymentDocsToDelete.size() > 0) {
                    DocumentModel model = (DocumentModel) MetadataHelper.createModelInstance(
                            LiteErp.getConfiguration().getMetadataManager()
                                    .getMetadata("payment", MetadataTypes.DOCUMENT));
                    for (EmptyTable paymentToDel : paymentDocsToDelete) {
                        model.delete(paymentToDel.getId());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed; payments already deleted before it stay
            // deleted.
            Logger.exception("ERROR_WHEN_DELETE_FOR_MAIN_DOC_" + baseDocMetaData.getName() + "_SUB_TABLE_" + "payments", e);
        }
    }

    protected List<EmptyTable> getPaymentDocTableByBaseTable(Document baseDocMetaData, DocumentTable docTable) {
        EmptyTableDao subTableDao = LiteErp.getOrmManager().getTableDaoInstance(subTable.getTableClass());
        QueryBuilder<EmptyTable, Long> qb = subTableDao.getDao().queryBuilder();
        List<EmptyTable> list;
        try {
            // Matches on document type name plus guid. The cast requires the base document to be
            // an AgentGuidDocument; a ClassCastException here is not caught in this method and
            // reaches the caller's Exception handler.
            qb.where().eq("base_doc_type", baseDocMetaData.getName()).and().eq("base_doc_guid_id", ((AgentGuidDocument) docTable).getGuid_id());
            list = qb.query();
        } catch (SQLException e) {
            Logger.exception("ERROR_WHEN_GET_SUB_TABLE_BY_BASE_DOC_TABLE" + baseDocMetaData.getName() + "_SUB_TABLE_" + "payments", e);
            // Null signals failure, distinct from an empty list when no payments match.
            return null;
        }
        return list;
    }


    @Override
    public void rollBackDocumentActions(Document baseDocMetaData, DocumentTable baseDocTableCurrentInsctance) {
        try {
            // Same deletion as deleteMainDoc, but on the given instance without reloading it from
            // the database.
            List<EmptyTable> paymentDocsToDelete =getPaymentDocTableByBaseTable(baseDocMetaData, baseDocTableCurrentInsctance);
            if (paymentDocsToDelete!=null && paymentDocsToDelete.size()>0) {
                DocumentModel model = (DocumentModel) MetadataHelper.createModelInstance(LiteErp.getConfiguration().getMetadataManager().getMetadata("payment", MetadataTypes.DOCUMENT));
                for (EmptyTable paymentToDel : paymentDocsToDelete) {
                    model.delete(paymentToDel.getId());
                }
            }
        } catch (Exception e) {
            Logger.exception("ERROR_WHEN_DELETE_FOR_MAIN_DOC_" + baseDocMetaData.getName() + "_SUB_TABLE_" + "payments", e);
        }
    }

    @Override
    public void delete(long subTableItemId) {
        // The id is deleted as a payment document through its model, not as a plain sub-table row;
        // SQL errors are only logged.
        DocumentModel model = (DocumentModel) MetadataHelper.createModelInstance(LiteErp.getConfiguration().getMetadataManager().getMetadata("payment", MetadataTypes.DOCUMENT));
        try {
            model.delete(subTableItemId);
        } catch (SQLException e) {
            Logger.exception("ERROR_WHEN_DELETE_SUB_DOC_ID:"+subTableItemId+"exc:", e);
        }
    }
}
