/*
 * Maps imported tasks for route trade points onto doc_import_route_trade_point_tasks as a
 * standalone table with a generated _id. Each task points to a route trade point and to a task
 * type code, and carries an executed flag, a description and an execution time. The route trade
 * point link matches on two columns: route_trade_point_id is compared with the trade point's
 * guid_id, and the extra join key also compares guid_id with trade_point_guid_id. An importer
 * should therefore set both setRouteTradePointId and setTradePointGuidId for the row to resolve in
 * joins.
 */
package com.quavera.smartbusiness.data.sync;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.references.TaskTypeTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.EmptyTable;

import java.util.UUID;

@DatabaseTable(tableName = "doc_import_route_trade_point_tasks")
public class ImportRouteTradePointTask implements EmptyTable{
    /**
     * The join matches doc_route_trade_points.guid_id against this string column and, through the
     * additional key, against the UUID column trade_point_guid_id. Both must point at the same
     * trade point.
     */
    @DatabaseField(columnName = ROUTE_TRADE_POINT_ID)
    @ReferenceRelation(referenceTable = RouteTradePoint.class, resultColumnNamePrefix = ROUTE_TRADE_POINT_ID, resultColumns = BaseColumns._ID, idReferenceColumnName = "guid_id", joinType = "inner join",additionalJoinKey = "and [main].doc_route_trade_points.[guid_id] = [main].doc_import_route_trade_point_tasks.[trade_point_guid_id]",showOnlyIdWithResultPrefixName=true)
    protected String route_trade_point;

    public static final String ROUTE_TRADE_POINT_ID = "route_trade_point_id";

    public static final String EXECUTE_DATE = "execute_date";

    public static final String IS_EXECUTED = "is_executed";

    public static final String DESCRIPTION = "description";
    public static final String GUID_ID = "guid_id";
    public static final String TRADE_POINT_GUID_ID = "trade_point_guid_id";
    public static final String TASKS_ID = "task_id";
    @DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
    protected UUID guid_id;
    /**
     * Used only by the extra join key on route_trade_point_id. It has plain get and set methods
     * that do not chain.
     */
    @DatabaseField(columnName = TRADE_POINT_GUID_ID, dataType = DataType.UUID)
    protected UUID trade_point_guid_id;
    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    /**
     * Inner-joined to TaskTypeTable's code, so a task with an unknown type code can drop out of
     * joined results.
     */
    @DatabaseField(columnName = TASKS_ID)
    @ReferenceRelation(referenceTable = TaskTypeTable.class, resultColumnNamePrefix = TASKS_ID, resultColumns = BaseColumns._ID, idReferenceColumnName = "code", joinType = "inner join",showOnlyIdWithResultPrefixName=true)
    protected String task;

    public Boolean iSExecuted() {
        return is_executed;
    }

    public void setIsExecuted(Boolean is_executed) {
        this.is_executed = is_executed;
    }

    /**
     * A boxed Boolean, so the column can stay null, meaning neither executed nor not executed,
     * when the import leaves it unset.
     */
    @DatabaseField(columnName = IS_EXECUTED)
    protected Boolean is_executed;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    @DatabaseField(columnName = DESCRIPTION)
    protected String Description;

    public long getExecutedDate() {
        return executed_date;
    }

    public void setExecutedDate(long executed_date) {
        this.executed_date = executed_date;
    }

    /**
     * The field is named executed_date but is stored in the column execute_date. It starts at 0
     * when no execution time is set.
     */
    @DatabaseField(columnName = EXECUTE_DATE)
    protected long executed_date = 0;

    public String getRouteTradePoint() { return route_trade_point; }

    public void setRouteTradePointId(String route_trade_point) {
        this.route_trade_point = route_trade_point;
    }



    /**
     * ORMLite generates the row id on insert. Before that, getId returns 0.
     */
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    protected long _id;
    @Override
    public long getId() {
        return _id;
    }
    public UUID getGuidId() {
        return guid_id;
    }
    public ImportRouteTradePointTask setGuidId(UUID guid_id) {
        this.guid_id = guid_id;
        return this;
    }

    public UUID getTradePointGuidId() {
        return trade_point_guid_id;
    }

    public void setTradePointGuidId(UUID trade_point_guid_id) {
        this.trade_point_guid_id = trade_point_guid_id;
    }
}
