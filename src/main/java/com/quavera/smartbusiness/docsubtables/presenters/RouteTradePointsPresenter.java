/*
 * Shows a route document's trade points as a two-level table tree, with trade points as group rows
 * and each point's tasks as child rows. initializeTableSql builds the SQL for both levels and
 * registers it with the table view. completeInitTable then attaches this presenter as the row
 * listener. A context menu deletes a row or opens a new document based on a trade point's
 * counterpart. A click on a task row goes to editTaskState, which saves the edited status and
 * tells the context through RouteTasksChangeListener. The dialog field is only set once
 * initializeTableSql has run.
 */
package com.quavera.smartbusiness.docsubtables.presenters;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.RouteTPEditTask;
import com.quavera.smartbusiness.data.documents.RouteTable;
import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.dialogs.ChangeRouteTPTaskStatusDialog;
import com.quavera.smartbusiness.docsubtables.models.RouteTradePointsModel;
import com.quavera.smartbusiness.models.RouteDocumentModel;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.dialogs.DeleteRecordConfirmDialog;
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.SqlCursorCahngedByCode;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.models.SubTablePresenter;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.sql.SQLException;

public class RouteTradePointsPresenter extends SubTablePresenter implements TableTreeLayout.Listener {

    /**
     * Created once in initializeTableSql and reused for every task click; its OK listener is
     * replaced on each editTaskState call.
     */
    private ChangeRouteTPTaskStatusDialog dialog;


    /**
     * The route document that owns this sub-table; its id filters both the trade point query and
     * the task query.
     */
    public RouteDocumentModel getDocModel()
    {
        return (RouteDocumentModel)this.subTableContext.getModel();
    }

    public RouteTradePointsPresenter(SubTable subTable, MetadataBaseActivity context) {
        super(subTable, context);
    }

    @Override
    public RouteTradePointsModel getModel() {
        return (RouteTradePointsModel)super.getModel();
    }

    /**
     * Nothing is done here; the queries that feed the table are installed in initializeTableSql.
     */
    @Override
    public void updateTableData() {
    }

    /**
     * Only builds SQL text and callbacks; no rows are read here, and it always returns true.
     */
    @Override
    public boolean initializeTableSql() {

        // Must happen here so that onTableItemClick has a dialog to pass to editTaskState.
        dialog = new ChangeRouteTPTaskStatusDialog(subTableContext);

        TableTreeLayout mTreeView = getTableView();

        final Class<RouteTradePoint> c = RouteTradePoint.class;

        RouteDocumentModel docModel = getDocModel();

        // The route id is inserted as a bare number, e.g. id 42 gives "WHERE <trade point
        // table>.[route_id] = 42".
        String whereStatment =
            "WHERE {table}.[{rout_field}] = {route_doc_id_val}"
                .replace("{table}", LiteErpOrmHelper.getTableName(c))
                .replace("{rout_field}", "route_id")
                .replace("{route_doc_id_val}", String.valueOf(docModel.getId()));

        final String rTpsSql = ReferenceRelationSqlManager.GetSqlByTableclass(c, whereStatment, "");


        // Maps each trade point to the tree columns: group 1, parent and is_executed_state null,
        // and code equal to _id. The task query below returns the same column set, so both levels
        // bind alike.
        final String rTpsSqlTemplate =
            " select rtp.[_id] as [_id], null as [is_executed_state], 1 as [group], null as [parent], rtp.[_id] as [code], rtp.[counterpart_name] as [name] from (" + rTpsSql + ") as rtp order by rtp.[_id] asc";


        // Only empty SQL and the top parent code are set directly; the real queries come from the
        // callbacks registered below.
        mTreeView.setSql("", "", "", ReferenceModel.topParentCode, "");


        // Finds one trade point row by its code, which equals its _id; the code is appended
        // unquoted, so code "7" gives "... where t.code = 7".
        SqlCursorCahngedByCode pareTpByCodeTemplate = new SqlCursorCahngedByCode() {
            @Override
            public String getSql(String code) {
                return "select t.* from (" + rTpsSqlTemplate + ") as t where t.code = " + code;
            }
        };

        getTableView().getParentsView().setSqlCursorCahngedByCode(pareTpByCodeTemplate);
        // The same lookup serves both the parents view and the custom parent code query.
        getTableView().setCustomParentCodeSql(pareTpByCodeTemplate);


        // Without a parent code the trade points are listed, otherwise the tasks of the given trade point
        getTableView().getChildrenView().setFilteredByCodeSql(new SqlCursorCahngedByCode()
                         {
                            @Override
                            public String getSql(String parentCode) {

                                String sqlRouteTpTemplate;

                                if (Utils.isNullOrEmpty(parentCode)) {
                                    sqlRouteTpTemplate = rTpsSqlTemplate;
                                } else {

                                    // Task rows are read unfiltered here and narrowed by the outer
                                    // WHERE.
                                    String rtpTasksSql = ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePointTask.class, "", "");



                                    // Keeps tasks of this route and this trade point only: route
                                    // 42 with parentCode "7" gives "where
                                    // rtp_t.[route_tp_route_id] = 42 and rtp_t.[route_tp__id] =
                                    // 7". A null is_executed becomes 0 for the colour column, and
                                    // group 0 marks a child row.
                                    sqlRouteTpTemplate =
                                            " select rtp_t.[_id] as [_id], ifnull(rtp_t.is_executed,0) as [is_executed_state], 0 as [group], rtp_t.[{parent_doc_field}] as [parent], rtp_t.[_id] as [code], rtp_t.[{rout_tp_name_field}] as [name] from ({rtp_t_sql}) as rtp_t where rtp_t.[{parent_route_id_field}] = {route_id} and rtp_t.[{parent_doc_field}] = {route_tp_id} order by rtp_t.[_id] asc"
                                                    .replace("{rtp_t_sql}", rtpTasksSql)
                                                    .replace("{parent_doc_field}", "route_tp__id")
                                                    .replace("{parent_route_id_field}", "route_tp_route_id")
                                                    .replace("{rout_tp_name_field}", "task_name")
                                                    .replace("{route_id}", String.valueOf(getDocModel().getId()))
                                                    .replace("{route_tp_id}", parentCode);
                                }
                                return sqlRouteTpTemplate;
                            }
                        }
        );

        return true;
    }

    @Override
    public void completeInitTable() {

        getTableView().setListener(this);
        // Trade point rows carry null in is_executed_state, while task rows carry 0 or the stored
        // flag, which sets the row colour.
        getTableView().getChildrenView().setBgColorColumn("is_executed_state");
    }


    /**
     * The row's parent column gives its level: a null or empty parent means a trade point row,
     * anything else means a task row.
     */
    @Override
    public boolean onListMenuItemSelected(int menuItemId, final TableTreeChildrenView lv, Long contextId, int position) {
        final Cursor record = (Cursor) lv.getItemAtPosition(position);
        final int parentIdx = record.getColumnIndex("parent");
        final String parentCode = record.getString(parentIdx);

        // Only the inherit cases use this; inheritInput returns without action when it is null.
        final CounterpartsTable tradePoint = getModel().getTradePointIfParentCodeNull(parentCode, contextId);


        switch (menuItemId) {
            case R.id.delete_record:
                DeleteRecordConfirmDialog dlg = new DeleteRecordConfirmDialog(subTableContext, contextId, R.string.deleteRowConfirmation, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Trade points are deleted through the sub-table model and tasks by id
                        // through the task DAO. A DAO failure is only logged, and the list is
                        // refreshed and the context notified anyway.
                        if (Utils.isNullOrEmpty(parentCode))
                        {
                            getSubTable().getModel().delete(contextId);
                        }
                        else
                        {
                            EmptyTableDao docTableDao = LiteErp.getOrmManager().getTableDaoInstance(RouteTradePointTask.class);
                            try {
                                docTableDao.getDao().deleteById(contextId);
                            } catch (SQLException e) {
                                Logger.exception(e);
                            }

                        }

                        lv.updateCursor(null);

                        if (getSubTableContext() instanceof RouteTasksChangeListener)
                            ((RouteTasksChangeListener)getSubTableContext()).taskStateCanBeChanged();

                    }
                });
                dlg.show();
                return true;

            // Accepts the item as handled without doing anything.
            case R.id.inherit_input_record:
                return true;

            // Each inherit item passes the metadata name of the document to open, with the
            // selected trade point's counterpart as its base.
            case R.id.route_inherit_order:
                inheritInput(tradePoint, this, "order");
                return true;

            case R.id.route_inherit_purchase:
                inheritInput(tradePoint, this, "purchase");
                return true;

            case R.id.route_inherit_sale:
                inheritInput(tradePoint, this, "sale");
                return true;

            case R.id.route_inherit_payment:
                inheritInput(tradePoint, this, "payment");
                return true;

            default:
                break;


        }


        // Menu ids not handled above return false.
        return false;
    }


    /**
     * Opens the document named DOC_META_TO_INHERIT for input with request code 103 and the
     * sub-table's tree view id. The counterpart is passed as a read-only base document, and
     * nothing happens when counterpart is null.
     */
    public static void inheritInput(CounterpartsTable counterpart,
                                    final SubTablePresenter execCountainer, String DOC_META_TO_INHERIT) {
        if (counterpart == null)
            return;

        Document docToInput = LiteErp.getMetadataManager().getDocuments().get(DOC_META_TO_INHERIT);


        Bundle extras = new Bundle();
        extras.putString("base_doc_name", "counterparts");
        extras.putSerializable("base_doc_table", counterpart);
        extras.putBoolean("editable", false);

        execCountainer.getSubTableContext().startActivityForResult(docToInput, 103, extras, execCountainer.getSubTable().getTableTreeViewId());

    }


    /**
     * Loads the task by id and fills a RouteTPEditTask with the route date, task and trade point
     * names, status and note, then shows the dialog. On OK the task is re-read by the edited id,
     * and its note, status and an executed date of now are saved. The children list is then
     * refreshed.
     */
    public final static void editTaskState(final SubTablePresenter execCountainer,
                                           final ChangeRouteTPTaskStatusDialog dialog,
                                            long taskId){


         final EmptyTableDao tpTaskDao = LiteErp.getOrmManager().getTableDaoInstance(RouteTradePointTask.class);

         // Stays null when the query fails or finds no row, and then no dialog is shown.
         RouteTradePointTask tpts = null;

         try {
             tpts = (RouteTradePointTask)tpTaskDao.getDao().queryForId(taskId);
         } catch (SQLException e) {
             Logger.exception(e);
         }

         if (tpts != null) {
             RouteTable route = tpts.getRouteTradePoint().getRoute();

             final RouteTPEditTask taskToEdit = new RouteTPEditTask();

             taskToEdit.routeDate = Utils.getDateString(route.getDateTime());
             taskToEdit.routeTPTaskId = taskId;
             taskToEdit.routeTaskName = tpts.getTask().getName();

             taskToEdit.routeTpName = tpts.getRouteTradePoint().getTradePoint().getName();

             taskToEdit.routeTaskStatus = tpts.iSExecuted();
             taskToEdit.routeTPTaskNote = tpts.getDescription();

             dialog.setTitle(Utils.getLocaleString(R.string.route_change_task_status));

             dialog.setOkListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     final RouteTPEditTask editedTask = dialog.getEditedTask();

                     try {
                         final RouteTradePointTask task = (RouteTradePointTask)tpTaskDao.getDao().queryForId(editedTask.routeTPTaskId);
                         task.setDescription(editedTask.routeTPTaskNote);
                         // The executed date is set to the current time on every OK, whatever
                         // status was chosen.
                         task.setExecutedDate(System.currentTimeMillis());
                         task.setIsExecuted(editedTask.routeTaskStatus);
                         tpTaskDao.getDao().update(task);

                         // The context is only notified once the cursor reports it has been
                         // updated.
                         execCountainer.getTableView().getChildrenView().updateCursor(new CursorUpdateListener() {
                             @Override
                             public void cursorIsUpdated() {
                                 if (execCountainer.getSubTableContext() instanceof RouteTasksChangeListener)
                                     ((RouteTasksChangeListener)execCountainer.getSubTableContext()).taskStateCanBeChanged();

                             }
                         });

                     } catch (SQLException e) {
                         // On a SQL failure the list is not refreshed and no notification is sent.
                         Logger.exception(e);
                     }
                 }
             });

             dialog.showChangeRouteTaskDialog(taskToEdit);
         }


    }



    @Override
    public void onTableItemClick(int position, Cell cell,
                                 TableTreeChildrenView.ItemTag it) {

        // Called for task rows only: trade points are group rows, and a click on a group opens its
        // tasks instead.
        editTaskState(this, dialog, it.id);



    }

    @Override
    public void onTableCellDataBinding(Cell cell,TableTreeChildrenView.ItemTag it, Cursor outerCursor)
    {

    }



    @Override
    public void onFilterDialogInit(FilterTableDialog dlg)
    {
    }

    /**
     * The sub-table context can implement this interface to hear about a deleted task row or a
     * saved task status.
     */
    public interface RouteTasksChangeListener
    {
        public void taskStateCanBeChanged();
    }
}
