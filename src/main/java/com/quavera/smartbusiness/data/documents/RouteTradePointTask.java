/*
 * Maps doc_route_trade_point_tasks, which links a task type to a route trade point and records
 * whether and when the task was done, with a description and a UUID. Both links are indexed
 * ORMLite foreign keys, refreshed on load, that share one uniqueCombo, so the database rejects a
 * second row with the same task and trade point. The class implements EmptyTable directly rather
 * than extending a document base, so it declares its own generated _id and exposes it through
 * getId.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.TaskTypeTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.EmptyTable;

import java.util.UUID;

@DatabaseTable(tableName = "doc_route_trade_point_tasks")
public class RouteTradePointTask implements EmptyTable {
    public static final String ROUTE_TRADE_POINT_ID = "route_trade_point_id";
    public static final String TASKS_ID = "task_id";
    public static final String DESCRIPTION = "description";
    public static final String IS_EXECUTED = "is_executed";
    public static final String EXECUTE_DATE = "execute_date";
    public static final String GUID_ID = "guid_id";

    /**
     * Assigned by the database on insert and 0 on a new object until then.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    protected long _id;

    /**
     * ReferenceRelation limits the joined task columns to name, _id and code, each prefixed with
     * task_.
     */
    @DatabaseField(columnName = TASKS_ID, foreign = true, foreignAutoRefresh = true, index = true, uniqueCombo = true,
            columnDefinition = "INTEGER REFERENCES ref_task_types(_id)")
    @ReferenceRelation(referenceTable = TaskTypeTable.class, resultColumnNamePrefix = "task_",
            resultColumns = {"name", "_id", "code"})
    protected TaskTypeTable task;

    @DatabaseField(columnName = DESCRIPTION)
    protected String Description;

    /**
     * A primitive long, so an unset date reads as 0, whereas is_executed is a Boolean that can be
     * null.
     */
    @DatabaseField(columnName = EXECUTE_DATE)
    protected long executed_date;

    @DatabaseField(columnName = IS_EXECUTED)
    protected Boolean is_executed;

    @DatabaseField(columnName = ROUTE_TRADE_POINT_ID, foreign = true, foreignAutoRefresh = true,
            index = true, uniqueCombo = true, columnDefinition = RouteTradePoint.FOREIGN_REFERENCE)
    @ReferenceRelation(referenceTable = RouteTradePoint.class, resultColumnNamePrefix = "route_tp_",
            resultColumns = {RouteTradePoint.ROUTE_ID, "_id"})
    protected RouteTradePoint route_trade_point;

    @DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
    protected UUID guid_id;

    public RouteTradePointTask() {
    }

    /**
     * Builds the link from two ids alone: both referenced objects are stubs holding only an id,
     * which is all that is written to the foreign key columns. The task id comes first, then the
     * trade point id.
     */
    public RouteTradePointTask(long taskId, long route_trade_point_id) {
        this.route_trade_point = new RouteTradePoint(route_trade_point_id);
        this.task = new TaskTypeTable(taskId);
    }

    public TaskTypeTable getTask() {
        return task;
    }

    public void setTask(TaskTypeTable task) {
        this.task = task;
    }

    /**
     * Returns the boxed value, which is null when never set, so unboxing it directly would throw.
     */
    public Boolean iSExecuted() {
        return is_executed;
    }

    public void setIsExecuted(Boolean is_executed) {
        this.is_executed = is_executed;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public long getExecutedDate() {
        return executed_date;
    }

    public void setExecutedDate(long executed_date) {
        this.executed_date = executed_date;
    }

    public RouteTradePoint getRouteTradePoint() {
        return route_trade_point;
    }

    public void setRouteTradePointId(RouteTradePoint route_trade_point) {
        this.route_trade_point = route_trade_point;
    }

    /**
     * Satisfies EmptyTable from the locally declared generated id.
     */
    @Override
    public long getId() {
        return this._id;
    }

    public UUID getGuidId() {
        return guid_id;
    }

    /**
     * Returns this so it can be chained, for example onto the two-id constructor.
     */
    public RouteTradePointTask setGuidId(UUID guid_id) {
        this.guid_id = guid_id;
        return this;
    }
}
