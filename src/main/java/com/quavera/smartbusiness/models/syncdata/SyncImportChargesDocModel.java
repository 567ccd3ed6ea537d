/*
 * Imports charge documents from sync XML rows into a staging table, then into the destination
 * table through a raw SQL template. indexFields records the sending agent from the rows node.
 * getItem stamps that agent on every row, and checkImportedData quotes it in its error text.
 * Before the base validation, the staged charge type codes are checked against ref_charges, and
 * any unknown code replaces the base check with a journal message.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.sync.ImportChargesDocumentTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncImportChargesDocModel extends SyncXmlImportBaseModel {
    /**
     * Holds the value last read by indexFields, so it stays the same for all rows under one rows
     * node.
     */
    protected String agentCode;

    public SyncImportChargesDocModel(MetadataBase metaDataModel) {
        super(metaDataModel);
    }

    /**
     * Fills three placeholders in the template: {distination_tbl} with the destination table,
     * {import_src_tbl} with the staging table name, and {import_table} with the staging table's
     * relation query in parentheses, so it can act as a subquery.
     */
    @Override
    protected String getInsertToImportTableSql() {
        String s = Utils
                .readRawTextFile(LiteERPActivity.getActivity(),
                        R.raw.sql_import_docs_insert)
                .replace("{distination_tbl}", getDestinationTableName());

        LiteErp.getDbHelper();
        return s.replace("{import_src_tbl}",
                LiteErpOrmHelper.getTableName(getImportSrcTable())).replace(
                "{import_table}",
                "("
                        + ReferenceRelationSqlManager.GetSqlByTableclass(
                        getImportSrcTable(), null, null) + ")");
    }

    @Override
    protected void indexFields(Node rows) {
        // The parent node is cast to Element, so the rows node must sit directly inside an element
        // that carries the "agent" attribute.
        agentCode = ((Element) rows.getParentNode()).getAttribute("agent");
    }

    @Override
    protected Class<? extends EmptyTable> getImportSrcTable() {
        return ImportChargesDocumentTable.class;
    }

    @Override
    protected EmptyTable getItem(Node row) {
        ImportChargesDocumentTable itemToReturn = new ImportChargesDocumentTable();
        itemToReturn.setNumber(getDataFromFields(row, "number"));
        itemToReturn.chargeType = getDataFromFields(row, "charge_code");
        itemToReturn.setAgentCode(agentCode);
        // Every imported row gets sync status 1, and sum and guid go through the lenient try-parse
        // helpers.
        itemToReturn.setSyncStatus(1);
        itemToReturn.setDescription(getDataFromFields(row, "description"));
        itemToReturn.setDateTime(getDataFromFields(row, "date_time"));
        itemToReturn.setSum(Utils.tryParseDouble(getDataFromFields(row, "sum")));
        itemToReturn.setGuid_id(Utils.tryParseUUID(getDataFromFields(row, "guid_id")));
        return itemToReturn;
    }

    @Override
    protected void checkImportedData(SQLiteDatabase db) {
        // Because of the group by, each staged charge type code that is absent from ref_charges is
        // listed once. For example, staged codes A, A, B with only B in ref_charges yield a single
        // row, A.
        String sql = "select [chargeType] as [code] from {import_doc_tabl} where [chargeType] not in (select [code] from ref_charges) group by [chargeType]";
        LiteErp.getDbHelper();
        sql = sql.replace("{import_doc_tabl}", LiteErpOrmHelper.getTableName(getImportSrcTable()));

        ArrayList<ValueListTable> notSyncedRefsCodes = checkNotImportedData(db, sql);
        // When any code is unknown, the message is journaled and the base check is skipped. Only a
        // fully known set reaches super.checkImportedData.
        if (notSyncedRefsCodes.size() > 0) {
            String notSyncedCounterparts = Utils.getLocaleString(R.string.sync_charges_not_imported_data_error_by_charge_template)
                    .replace("{agent}", agentCode)
                    .replace("{refs_to_add}", getNotSyncRefs(notSyncedRefsCodes));
            outPutJournal.append(notSyncedCounterparts);
        } else {
            super.checkImportedData(db);
        }
    }
}
