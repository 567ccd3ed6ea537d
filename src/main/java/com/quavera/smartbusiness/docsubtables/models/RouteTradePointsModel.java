/*
 * Keeps a route document's trade-point sub-table in step with the route itself. Adding a trade
 * point is handed to the route's own model, while delete removes one trade point together with its
 * task rows inside a single SQLite transaction. deleteMainDoc finds every trade point of a route
 * and removes each through delete. rollBackDocumentActions runs that cascade plus deletion of the
 * route row inside one ORMLite transaction. getTradePointIfParentCodeNull maps a trade-point row
 * id to its counterpart.
 */
package com.quavera.smartbusiness.docsubtables.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.misc.TransactionManager;
import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.models.RouteDocumentModel;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.models.SubTableModel;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class RouteTradePointsModel extends SubTableModel {

    public RouteTradePointsModel(SubTable subTable){
        super(subTable);
    }

    @Override
    public void addNewSubTableItem(Document baseDocMetaData, DocumentModel baseDocModelInstance, EmptyTable data) {
        ((RouteDocumentModel)baseDocModelInstance).addTradePointToroute(
                baseDocModelInstance.getId(), (CounterpartsTable)data);
    }

    @Override
    public void deleteMainDoc(Document baseDocMetaData, long baseDocToDelete) {
        // The DAO is chosen from this sub-table's table class, so the query below runs against the
        // trade-point rows.
        EmptyTableDao docTableDao = LiteErp.getOrmManager().getTableDaoInstance(subTable.getTableClass());
        try {
            List<EmptyTable> routeTpsToDelete = docTableDao.getDao().queryBuilder().where()
                    .eq("route_id", baseDocToDelete).query();
            // An empty result skips the loop; each row goes through delete so that its task rows
            // are removed before the row itself.
            if (routeTpsToDelete != null && routeTpsToDelete.size() > 0) {
                for (EmptyTable emptyTable : routeTpsToDelete) {
                    delete(emptyTable.getId());
                }
            }
        } catch (Exception e) {
            Logger.exception("ERROR_WHEN_DELETE_FOR_MAIN_DOC_" + baseDocMetaData.getName() + "_SUB_TABLE_payments", e);
        }
    }

    @Override
    public void rollBackDocumentActions(final Document baseDocMetaData, final DocumentTable baseDocTableCurrentInsctance) {
        LiteErpOrmHelper helper = LiteErp.getDbHelper();
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            deleteMainDoc(baseDocMetaData, baseDocTableCurrentInsctance.getId());
                            // The DAO is looked up by the runtime class of the document instance
                            // rather than by the sub-table's class.
                            EmptyTableDao docTableDao = LiteErp.getOrmManager().getTableDaoInstance(baseDocTableCurrentInsctance.getClass());
                            docTableDao.getDao().deleteById(baseDocTableCurrentInsctance.getId());
                            return null;
                        }
                    });
        } catch (SQLException e) {
            Logger.exception(e);
        }
    }

    @Override
    public void delete(long subTableItemId) {
        SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            String taskTable = "{route_task}";
            String tpId = "{route_tp_id}";
            // After the replacements, id 42 gives "delete from <task table> where
            // route_trade_point_id = 42".
            db.execSQL("delete from {route_task} where {route_tp_id} = {route_tp_id_val}".
                    replace(taskTable, LiteErpOrmHelper.getTableName(RouteTradePointTask.class))
                    .replace(tpId, "route_trade_point_id")
                    .replace("{route_tp_id_val}", String.valueOf(subTableItemId)));

            String tPTable = "{route_tp}";
            tpId = "{route_tp_id}";
            // The same pattern deletes the trade-point row itself, matching the id against its _id
            // column.
            db.execSQL("delete from {route_tp} where {route_tp_id} = {route_tp_id_val}".
                    replace(tPTable, LiteErpOrmHelper.getTableName(RouteTradePoint.class))
                    .replace(tpId, "_id")
                    .replace("{route_tp_id_val}", String.valueOf(subTableItemId)));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An empty or null parentCode makes the lookup use id; otherwise parentCode is parsed as the
     * row id and id is ignored, so "15" loads row 15. A non-numeric code or an SQL error is logged
     * and gives null, as does a missing row.
     */
    public CounterpartsTable getTradePointIfParentCodeNull(String parentCode, long id) {
        CounterpartsTable tradePoint = null;
        EmptyTableDao docTableDao = LiteErp.getOrmManager().getTableDaoInstance(RouteTradePoint.class);

        try {
            RouteTradePoint routTp = (RouteTradePoint) docTableDao.getDao().queryForId(
                    Utils.isNullOrEmpty(parentCode) ? id : Long.parseLong(parentCode));
            tradePoint = routTp != null ? routTp.getTradePoint() : null;
        } catch (NumberFormatException e) {
            Logger.exception(e);
        } catch (SQLException e) {
            Logger.exception(e);
        }
        return tradePoint;
    }
}
