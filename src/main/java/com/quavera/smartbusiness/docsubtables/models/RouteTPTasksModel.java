/*
 * Manages the tasks attached to a route's trade points. Removing a single row deletes it by id
 * through the sub-table's DAO, while deleteTaskFromRoute removes one task from every trade point
 * of a route with a single SQL statement. getTradePoint goes from a task row to its route trade
 * point and then to that point's counterpart. The add, main-document delete and rollback hooks
 * perform no action for this sub-table.
 */
package com.quavera.smartbusiness.docsubtables.models;

import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.models.SubTableModel;

import java.sql.SQLException;

public class RouteTPTasksModel extends SubTableModel {

    public RouteTPTasksModel(SubTable subTable) {
        super(subTable);
    }

    @Override
    public void addNewSubTableItem(Document baseDocMetaData,DocumentModel baseDocTableCurrentInstance, EmptyTable data) {

    }

    @Override
    public void delete(long subTableItemId) {
        EmptyTableDao subTableDao = LiteErp.getOrmManager().getTableDaoInstance(subTable.getTableClass());
        try {
            // Deletes the row directly through the DAO; an SQLException is logged and the row
            // stays.
            subTableDao.getDao().deleteById(subTableItemId);
        } catch (SQLException e) {
            Logger.exception(e);
        }
    }

    /**
     * The subquery collects the ids of all trade points whose route_id is routeId, then every task
     * row with that task_id under any of them is deleted. For example, if route 5 has trade points
     * 11 and 12, the task is removed from both. Failures are logged only.
     */
    public void deleteTaskFromRoute(long routeId,long taskId){
        try {
            LiteErp.getDbHelper().getWritableDatabase().execSQL(
                    "delete from doc_route_trade_point_tasks where [task_id] = " +
                            taskId +
                            " and [route_trade_point_id] in (select [_id] from doc_route_trade_points where [route_id] = " +
                            routeId + ")");
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void deleteMainDoc(Document baseDocMetaData, long baseDocToDelete) {

    }

    @Override
    public void rollBackDocumentActions(Document baseDocMetaData, DocumentTable baseDocTableCurrentInsctance) {

    }

    /**
     * Takes the id of a route trade point task row. Returns null when no such row exists or the
     * lookup throws, since both caught exceptions are only logged.
     */
    public CounterpartsTable getTradePoint(long id){
        EmptyTableDao docTableDao = LiteErp.getOrmManager().getTableDaoInstance(RouteTradePointTask.class);
        CounterpartsTable tradePoint = null;
        try {
            RouteTradePointTask routTpTask = (RouteTradePointTask) docTableDao.getDao().queryForId(id);
            tradePoint = routTpTask!=null ? routTpTask.getRouteTradePoint().getTradePoint() : null;
        } catch(NumberFormatException e){
            Logger.exception(e);
        }catch (SQLException e){
            Logger.exception(e);
        }
        return tradePoint;
    }

}
