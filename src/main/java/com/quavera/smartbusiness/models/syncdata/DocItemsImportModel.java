/*
 * Loads synced documents with nested items from XML into import staging tables, then copies the
 * items into the real items table with SQL. The constructor prepares the items insert statement
 * and a DAO for the items import table. indexFields captures the agent code before rows are
 * handled, and each row's items are parsed and stored through that DAO.
 * importDataFromTablesAdditionalSql runs the items insert. checkImportedData then reports the
 * first kind of reference code missing from the reference tables. Subclasses supply the table
 * classes and the per-item object and mapping.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.sync.ImportItemsDocumentTableTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DocItemsImportModel extends SyncXmlImportBaseModel {


    /**
     * Items insert statement, fully resolved once in the constructor and executed unchanged on
     * each import.
     */
    protected String insertOrderItemsSql;
    protected String updateOrderItemSql;


    /**
     * Agent code from the XML; it is stamped on every item and substituted into error messages.
     */
    protected String agentCode = "";

    protected Dao<EmptyTable, Long> orderItemDao;


    public DocItemsImportModel(MetadataBase metaDataModel) {
        super(metaDataModel);

        // Calls abstract table getters from the constructor, so subclass implementations run
        // before subclass fields are initialized and must not depend on them.
        initializeImportSql();
        orderItemDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(getDocItemsImportTable()).getDao();
    }

    protected void initializeImportSql() {

        insertOrderItemsSql = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_import_orders_items_insert);

        // The same column list is substituted twice: prefixed with "it." for the source select and
        // bare for the destination column list.
        insertOrderItemsSql = insertOrderItemsSql
                .replace("{distination_tbl}", LiteErpOrmHelper.getTableName(getDocItemsTable()))
                .replace("{columns}", getColumnsToInsert(getDocItemsTable(), "it."))
                .replace("{columns_dst}", getColumnsToInsert(getDocItemsTable(),""))
                .replace("{import_table}", "(" + ReferenceRelationSqlManager.GetSqlByTableclass(getDocItemsImportTable(), null, null) + ")");


    }

    @Override
    protected void clearDb() {
        try {
            super.clearDb();
            // Also empties the items staging table; an SQLException is logged here and not
            // rethrown.
            LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(getDocItemsImportTable()).getDao().deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.exception("when_clear_import_db", e);
        }
    }

    @Override
    protected String getInsertToImportTableSql() {
        return Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_import_docs_insert)
                .replace("{distination_tbl}", getDestinationTableName())
                .replace("{import_src_tbl}", LiteErp.getDbHelper().getTableName(getImportSrcTable()))
                .replace("{import_table}", "(" + ReferenceRelationSqlManager.GetSqlByTableclass(getImportSrcTable(), null, null) + ")");

    }

    @Override
    protected void indexFields(Node rows) {
        // The agent attribute sits on the parent element of the rows node; DOM getAttribute yields
        // an empty string when it is absent.
        agentCode = ((Element) rows.getParentNode()).getAttribute("agent");
    }

    @Override
    protected void addRelateDataToImportDbTables(Node row) throws SQLException {

        Element el = (Element) row;

        List<ImportItemsDocumentTableTable> orderItems = getOrderItems(
                el.getElementsByTagName("items"),
                el);


        if (orderItems.size() > 0)
            for (ImportItemsDocumentTableTable priceToAdd : orderItems)
                orderItemDao.create(priceToAdd);

    }

    /**
     * Turns the child nodes of the first "items" element into staging records that carry the
     * parent document's number and parsed guid_id. Returns an empty list when the row has no items
     * element.
     */
    protected List<ImportItemsDocumentTableTable> getOrderItems(NodeList items, Element parent) {
        List<ImportItemsDocumentTableTable> itemsToReturn = new ArrayList<ImportItemsDocumentTableTable>();
        if (items.getLength() == 0)
            return itemsToReturn;

        String docNumber = getDataFromFields(parent,"number");
        UUID baseGuidId = Utils.tryParseUUID(getDataFromFields(parent,"guid_id"));
        NodeList _items = items.item(0).getChildNodes();

        for (int i = 0;i< _items.getLength();i++){
            Node item = _items.item(i);

            ImportItemsDocumentTableTable itemToAdd = getRowItemsInstanceToImportTableAdd();
            // The subclass hook runs first, so the common setters below overwrite any of the same
            // fields it filled.
            setRowItemsDataFromXml(itemToAdd,item,docNumber);
            itemToAdd.item_id = getDataFromFields(item, "item_code");

            itemToAdd.agent_code = agentCode;
            itemToAdd.setName(getDataFromFields(item, "name"));
            itemToAdd.setNum(getDataFromFields(item, "num"));
            itemToAdd.setCount(getDataFromFields(item, "count"));
            itemToAdd.setFactor(getDataFromFields(item, "factor"));
            itemToAdd.setSum(getDataFromFields(item, "sum"));
            itemToAdd.setSumNoDiscount(getDataFromFields(item, "sum_no_discount"));
            itemToAdd.setDiscount(getDataFromFields(item, "discount"));
            itemToAdd.setPrice(getDataFromFields(item, "price"));
            itemToAdd.setPriceDiscount(getDataFromFields(item, "price_discount"));

            itemToAdd.base_doc_guid_id = baseGuidId;

            itemsToReturn.add(itemToAdd);



        }
        return itemsToReturn;
    }


    /**
     * Subclass hook that creates the staging record for one item.
     */
    protected abstract ImportItemsDocumentTableTable getRowItemsInstanceToImportTableAdd();
    /**
     * Subclass hook that copies the document-specific item fields from the XML node.
     */
    protected abstract void setRowItemsDataFromXml(ImportItemsDocumentTableTable docItemToAdd,Node item, String docNumber);


    @Override
    protected void importDataFromTablesAdditionalSql(SQLiteDatabase db) {

        if (actionType != SyncXmlImportBaseModel.ImportActionType.Update) {
            if (actionType == SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert)
                ;
        }


        // Items are copied only for Insert and UpdateAndInsert; a plain Update runs no items SQL
        // here.
        if (actionType == SyncXmlImportBaseModel.ImportActionType.Insert
                || actionType == SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert) {
            db.execSQL(insertOrderItemsSql);
        }


    }

    @Override
    protected void checkImportedData(SQLiteDatabase db) {

        // Each query lists, once per code through group by, the codes missing from a reference
        // table.
        ArrayList<ValueListTable> notSyncedRefsCodes = checkNotImportedData(db
                , "select [counterpart_id] as [code] from {import_doc_tabl} where [counterpart_id] not in (select [code] from ref_counterparts) group by [counterpart_id]");

        if (notSyncedRefsCodes.size() > 0) {
            String notSyncedCounterparts = Utils.getLocaleString(R.string.sync_order_not_imported_data_error_by_counterparts_template)
                    .replace("{agent}", agentCode)
                    .replace("{refs_to_add}", getNotSyncRefs(notSyncedRefsCodes));

            outPutJournal.append(notSyncedCounterparts);
            // The first failing check appends its localized message and returns, so later checks
            // are skipped: if counterparts are missing, missing items or prices are not reported
            // in the same pass.
            return;
        }

        notSyncedRefsCodes = checkNotImportedData(db
                , "select [item_id] as [code] from {import_doc_items_tbl} where [item_id] not in ( select [code] from ref_items) group by [item_id]");

        if (notSyncedRefsCodes.size() > 0) {
            String notSyncedCounterparts = Utils.getLocaleString(R.string.sync_order_items_not_imported_data_error_by_items_template)
                    .replace("{agent}", agentCode)
                    .replace("{refs_to_add}", getNotSyncRefs(notSyncedRefsCodes));

            outPutJournal.append(notSyncedCounterparts);


            return;
        }

        notSyncedRefsCodes = checkNotImportedData(db, "select [cat_price] as [code] from {import_doc_tabl} where [cat_price] not in (select [code] from ref_prices) group by [cat_price]");


        if (notSyncedRefsCodes.size() > 0) {
            String notSyncedCounterparts = Utils.getLocaleString(R.string.sync_order_not_imported_data_error_by_prices_template)
                    .replace("{agent}", agentCode)
                    .replace("{refs_to_add}", getNotSyncRefs(notSyncedRefsCodes));

            outPutJournal.append(notSyncedCounterparts);
            return;
        }

    }

    @Override
    protected ArrayList<ValueListTable> checkNotImportedData(SQLiteDatabase db, String sql) {

        // Fills both import-table placeholders; each query contains only the placeholder it needs.
        sql = sql.replace("{import_doc_tabl}",LiteErp.getDbHelper().getTableName(getImportSrcTable()));
        sql = sql.replace("{import_doc_items_tbl}",LiteErp.getDbHelper().getTableName(getDocItemsImportTable()));

        return super.checkNotImportedData(db, sql);

    }

    /**
     * Staging table class for items, used for the DAO, the insert subquery and the item check.
     */
    abstract protected Class<? extends ImportItemsDocumentTableTable> getDocItemsImportTable();

    /**
     * Destination items table whose columns and name shape the items insert.
     */
    abstract protected Class<? extends EmptyTable> getDocItemsTable();
    @Override
    abstract protected  Class<? extends EmptyTable> getImportSrcTable();
}
