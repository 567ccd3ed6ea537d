/*
 * Shows a route's tasks as a two-level tree: parent rows are the distinct tasks on the route, and
 * child rows are the route's trade points linked to the chosen task, coloured by whether the task
 * was executed there. initializeTableSql builds the task list SQL and registers callbacks that
 * return SQL for a given task code, and it also creates the status dialog that item clicks use.
 * completeInitTable must then register this presenter as the tree's listener. The list menu
 * deletes a task from the whole route or a single trade point's task entry, or starts inheriting a
 * document for a trade point.
 */
package com.quavera.smartbusiness.docsubtables.presenters;

import android.content.DialogInterface;
import android.database.Cursor;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.dialogs.ChangeRouteTPTaskStatusDialog;
import com.quavera.smartbusiness.docsubtables.models.RouteTPTasksModel;
import com.quavera.smartbusiness.models.RouteDocumentModel;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.dialogs.DeleteRecordConfirmDialog;
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.SqlCursorCahngedByCode;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.models.SubTablePresenter;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

public class RouteTpTasksPresenter extends SubTablePresenter implements TableTreeLayout.Listener {

    public interface PaymentsSumChanged{
        public void changePaymentsSum(double cost);
    }

    /**
     * The host's model is cast to RouteDocumentModel; its id is the route id used in every query
     * below.
     */
    public RouteDocumentModel getDocModel(){
        return (RouteDocumentModel)subTableContext.getModel();
    }

    /**
     * Created in initializeTableSql and reused for every item click, so it is null before that
     * method runs.
     */
    private ChangeRouteTPTaskStatusDialog dialog;

    @Override
    public RouteTPTasksModel getModel(){
        return ((RouteTPTasksModel)super.getModel());
    }

    public RouteTpTasksPresenter(SubTable table, MetadataBaseActivity parentContainer){
        super(table, parentContainer);
    }


    @Override
    public void updateTableData() {
    }

    @Override
    public boolean initializeTableSql() {
        String rTpsSqlTemplate = "";

        dialog = new ChangeRouteTPTaskStatusDialog(subTableContext);

        TableTreeLayout table = getTableView();

        String sqlRouteTpTemplate = ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePointTask.class, "", "");

        // Keeps the task rows of the current route and groups them by task__id, so a task set on
        // three trade points appears once.
        String rTpsTasksSql =
                " select null as [is_executed_state], 1 as [group], null as parent, rtp_t.* from ({rtp_t_sql}) as rtp_t where rtp_t.route_tp_route_id = {route_id} group by rtp_t.[task__id] order by rtp_t.[_id] asc"
                        .replace("{rtp_t_sql}", sqlRouteTpTemplate).replace("{route_id}", String.valueOf(getDocModel().getId()));

        // Maps each task to the tree's columns: group 1, no parent and no executed state, with the
        // task id as code and the task name as name.
        rTpsSqlTemplate = " select rtp_t.[_id] as [_id], null as [is_executed_state], 1 as [group], null as [parent], rtp_t.[task__id] as [code], rtp_t.[task_name] as [name] from ("+rTpsTasksSql+") as rtp_t order by rtp_t.[_id] asc";

        table.setSql("", "", "", ReferenceModel.topParentCode, "");
        final String rTpsSqlTemplateFinal = rTpsSqlTemplate;

        // Returns the single parent row whose code equals the given task id; the code is appended
        // without quotes, so it must be numeric.
        SqlCursorCahngedByCode parentTpByCodeTemplate = new SqlCursorCahngedByCode() {
            @Override
            public String getSql(String code) {
                String sql = "select t.* from (" + rTpsSqlTemplateFinal + ") as t where t.code = " + code;
                return sql;
            }
        };

        getTableView().getParentsView().setSqlCursorCahngedByCode(parentTpByCodeTemplate);
        getTableView().setCustomParentCodeSql(parentTpByCodeTemplate);
        // With no parent value the children view falls back to the task list; otherwise it lists
        // the trade points of that task.
        getTableView().getChildrenView().setFilteredByCodeSql(new SqlCursorCahngedByCode() {
            @Override
            public String getSql(String parent_val) {
                String sql;
                if(Utils.isNullOrEmpty(parent_val)){
                    sql = rTpsSqlTemplateFinal;
                }else {
                    String allRPointsSql;
                    String table = "{table}";
                    String recordsParentField = "{rout_field}";
                    String route_doc_id_val = "{route_doc_id_val}";
                    // Limits trade points to the ones belonging to the current route.
                    String where = "WHERE {table}.[{rout_field}] = {route_doc_id_val}".
                            replace(table, LiteErpOrmHelper.getTableName(RouteTradePoint.class)).
                            replace(recordsParentField, "route_id")
                            .replace(route_doc_id_val, String.valueOf(getDocModel().getId()));
                    String sqlRouteTp = ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePoint.class, where, "");

                    // The inner join keeps only trade points that have a task row for the chosen
                    // task id, and brings in that row's is_executed flag and its _id.
                    String sqlTemplate = "select tp_tbl.*, tp_tsks_tbl.[is_executed] as is_executed, tp_tsks_tbl.[_id] as [route_tp_task_id]  from ({tp_tbl_sql}) as tp_tbl " +
                            "inner join doc_route_trade_point_tasks as tp_tsks_tbl on " +
                            "tp_tbl.[_id] = tp_tsks_tbl.[route_trade_point_id] and tp_tsks_tbl.[task_id] = {task_id}";
                    sqlTemplate = sqlTemplate.replace("{tp_tbl_sql}", sqlRouteTp).replace("{task_id}", parent_val);

                    // Child rows get group 0, a null executed flag turned into 0, the trade point
                    // id as code and the task row's id as parent, so a child's parent is not the
                    // task id used to filter it.
                    allRPointsSql = "select rtp_t.[_id] as [_id], ifnull(rtp_t.[is_executed],0) as [is_executed_state], 0 as [group], rtp_t.[route_tp_task_id] as [parent], rtp_t.[_id] as [code], rtp_t.[counterpart_name] as [name] from ({rtp_t_sql}) as rtp_t";
                    sql = allRPointsSql.replace("{rtp_t_sql}", sqlTemplate)
                            .replace("{parent_val}", parent_val);
                }
                return sql;
            }
        });

        return true;
    }

    @Override
    public void completeInitTable() {
        // Until this runs, item clicks and cell binding are not delivered to this presenter.
        getTableView().setListener(this);

        // Row colour follows is_executed_state: null on task rows, 0 on children whose task is not
        // executed.
        getTableView().getChildrenView().setBgColorColumn("is_executed_state");
    }

    @Override
    public boolean onListMenuItemSelected(int menuId, final TableTreeChildrenView view, Long recordId, int itemPosition) {
        boolean selected = false;
        final CounterpartsTable tradePoint;
        // The parent column is empty on task rows and holds the task row id on child rows, which
        // decides both the trade point lookup and the delete branch.
        final Cursor record = (Cursor)view.getItemAtPosition(itemPosition);
        final int parentIdx  = record.getColumnIndex("parent");
        final String parentCode = record.getString(parentIdx);
        if(Utils.isNullOrEmpty(parentCode)){
            tradePoint = null;
        }else {
            // For child rows the task row id is handed to the task model to resolve the trade
            // point; task rows leave tradePoint null.
            tradePoint = getModel().getTradePoint(Long.valueOf(parentCode));
        }



        switch (menuId){
            case R.id.delete_record:{
                DeleteRecordConfirmDialog dlg = new DeleteRecordConfirmDialog(this.subTableContext, recordId,
                        R.string.deleteRowConfirmation, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A task row removes that task from the whole route using its code; a
                        // child row deletes through the sub-table model with its parent value.
                        if(Utils.isNullOrEmpty(parentCode)) {
                            getModel().deleteTaskFromRoute(getDocModel().getId(), record.getLong(record.getColumnIndex("code")));
                        }else{
                            getSubTable().getModel().delete(Long.valueOf(parentCode));
                        }
                        // After deleting, the view's cursor is reset and a host implementing
                        // RouteTasksChangeListener is told that task states may have changed.
                        view.updateCursor(null);
                        if(getSubTableContext()  instanceof RouteTradePointsPresenter.RouteTasksChangeListener){
                            ((RouteTradePointsPresenter.RouteTasksChangeListener)getSubTableContext()).taskStateCanBeChanged();
                        }
                    }
                });

                dlg.show();
                selected = true;
                break;
            }
            case R.id.inherit_input_record:{
                // This item is only marked as handled; no action is taken.
                selected = true;
                break;
            }
            case R.id.route_inherit_sale:{
                // The inherit items pass the resolved trade point and a document kind; on a task
                // row the trade point is null.
                RouteTradePointsPresenter.inheritInput(tradePoint, this, "sale");
                selected = true;
                break;

            }
            case R.id.route_inherit_order:{
                RouteTradePointsPresenter.inheritInput(tradePoint, this, "order");
                selected = true;
                break;

            }
            case R.id.route_inherit_purchase:{
                RouteTradePointsPresenter.inheritInput(tradePoint, this, "purchase");
                selected = true;
                break;

            }

            case R.id.route_inherit_payment:{
                RouteTradePointsPresenter.inheritInput(tradePoint, this, "payment");
                selected = true;
                break;

            }
            default:
                break;
        }

        return selected;
    }

    @Override
    public void onTableItemClick(int position, Cell cell, TableTreeChildrenView.ItemTag it) {
        // The parent column of the clicked row is read as the task row id and passed with the
        // shared dialog to edit that task's state.
        Cursor record = (Cursor)getTableView().getChildrenView().getItemAtPosition(position);
        final int parentIdx  = record.getColumnIndex("parent");
        Long taskId = record.getLong(parentIdx);
        RouteTradePointsPresenter.editTaskState(this, dialog, taskId);
    }

    @Override
    public void onTableCellDataBinding(Cell cell, TableTreeChildrenView.ItemTag it, Cursor cursor) {
    }

    @Override
    public void onFilterDialogInit(FilterTableDialog dialog) {

    }
}
