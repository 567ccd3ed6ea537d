/*
 * Maps imported route trade points onto doc_import_routes_tradepoints, linking each row to a route
 * and to a counterpart acting as the trade point. The route link matches on two columns: route_id
 * is compared with the route's guid_id, and the extra join key also compares guid_id with the UUID
 * column rout_guid_id. An importer should set both values. The tasks list is held in memory only,
 * because it has no column mapping.
 */
package com.quavera.smartbusiness.data.sync;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.documents.RouteTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.EmptyTable;

import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "doc_import_routes_tradepoints")
public class ImportRouteTradePoints implements EmptyTable {

    /**
     * The inner join requires doc_routes.guid_id to equal both this string column and
     * rout_guid_id. A mismatch between the two drops the row from joined results.
     */
    @DatabaseField(columnName = ROUTE_ID)
    @ReferenceRelation(referenceTable = RouteTable.class, resultColumnNamePrefix = ROUTE_ID, resultColumns = BaseColumns._ID, idReferenceColumnName = "guid_id", joinType = "inner join",additionalJoinKey = "and [main].doc_routes.[guid_id] = [main].doc_import_routes_tradepoints.[rout_guid_id]",showOnlyIdWithResultPrefixName=true)
    protected String route;

    public static final String TRADE_POINT_ID = "trade_point_id";

    public static final String ROUTE_ID = "route_id";
    public static final String GUID_ID = "guid_id";
    @DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
    protected UUID guid_id;
    /**
     * The stored column name is rout_guid_id, and the additional join key on route_id refers to it
     * by exactly that spelling.
     */
    public static final String ROUTE_GUID_ID = "rout_guid_id";
    public UUID getRouteGuidId() {
        return route_guid_id;
    }
    public void setRouteGuidId(UUID route_guid_id) {
        this.route_guid_id = route_guid_id;
    }
    @DatabaseField(columnName = ROUTE_GUID_ID, dataType = DataType.UUID)
    protected UUID route_guid_id;
    /**
     * Inner-joined to CounterpartsTable's code, so the trade point must exist as a counterpart to
     * appear in joined results.
     */
    @DatabaseField(columnName = TRADE_POINT_ID)
    @ReferenceRelation(referenceTable = CounterpartsTable.class, resultColumnNamePrefix = TRADE_POINT_ID, resultColumns = BaseColumns._ID, idReferenceColumnName = "code", joinType = "inner join",showOnlyIdWithResultPrefixName=true)
    protected String trade_point;

    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    protected long _id;
    /**
     * This field has no DatabaseField annotation, so ORMLite neither stores nor loads it. Callers
     * must fill it themselves.
     */
    public List<ImportRouteTradePointTask> tasks;

    public ImportRouteTradePoints() {
    }

    /**
     * Presets _id, for example to build a row instance that refers to an existing record.
     */
    public ImportRouteTradePoints(long id) {
        _id = id;
    }

    public String getTradePoint() {
        return trade_point;
    }

    public void setTradePointId(String trade_point) {
        this.trade_point = trade_point;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    private static final long serialVersionUID = 1L;

    @Override
    public long getId() {
        return _id;
    }

    public UUID getGuid_id() {
        return guid_id;
    }

    public void setGuid_id(UUID guid_id) {
        this.guid_id = guid_id;
    }

}
