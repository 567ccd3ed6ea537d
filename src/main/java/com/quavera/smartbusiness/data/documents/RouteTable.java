/*
 * Maps the doc_routes table as a route document with a name, execution date, description and
 * executing agent name. It also holds the UUID and agent code that AgentGuidDocument requires, and
 * integer sync and send statuses. FOREIGN_REFERENCE is a column definition for a foreign key
 * pointing at this table's _id.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.data.AgentGuidDocument;
import com.obnoria.erp.data.DocumentTable;

import java.util.UUID;

@DatabaseTable(tableName = "doc_routes")
public class RouteTable extends DocumentTable implements AgentGuidDocument {
    public static final String FOREIGN_REFERENCE = "INTEGER REFERENCES doc_routes(_id)";

    public static final String GUID_ID = "guid_id";
    public static final String EXEC_AGENT = "execute_agent_name";
    public static final String AGENT_CODE = "agent_code";
    public static final String SYNC_STATUS = "sync_status";

    public static final String CHARGE_TYPE = "chargeType";

    @DatabaseField
    protected String name;
    @DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
    protected UUID guid_id;

    /**
     * Boxed so an unset date stays null in the row; getExecuteRouteDate reads null as 0.
     */
    @DatabaseField
    protected Long execute_route_date;
    @DatabaseField
    protected String description;
    @DatabaseField(columnName = EXEC_AGENT)
    protected String execute_agent_name;
    @DatabaseField(columnName = AGENT_CODE)
    private String agent_code;
    /**
     * Boxed, so it can be null in memory; getSyncStatus checks for null before comparing.
     */
    @DatabaseField(columnName = SYNC_STATUS, defaultValue = "0")
    private Integer sync_status;

    @DatabaseField
    private Integer send_status;

    public RouteTable() {

    }

    /**
     * Builds a route carrying only its id; _id is inherited from DocumentTable, and the other
     * fields stay unset.
     */
    public RouteTable(long id) {
        super();
        this._id = id;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    @Override
    public UUID getGuid_id() {
        return guid_id;
    }

    @Override
    public RouteTable setGuid_id(UUID guid_id) {
        this.guid_id = guid_id;
        return this;
    }

    /**
     * Returns 0 for a null date, so callers always get a number; the int 0 and the Long are
     * promoted to long.
     */
    public Long getExecuteRouteDate() {
        return execute_route_date == null ? 0 : execute_route_date;
    }

    public void setExecuteRouteDate(Long execute_route_date) {
        this.execute_route_date = execute_route_date;
    }

    public String getExecuteAgentName() {
        return execute_agent_name;
    }

    public void setExecuteAgentName(String execute_agent_name) {
        this.execute_agent_name = execute_agent_name;
    }

    @Override
    public String getAgentCode() {
        return agent_code;
    }

    @Override
    public void setAgentCode(String agentCode) {
        this.agent_code = agentCode;
    }

    public boolean getSyncStatus() {
        // True only when the status is non-null and equals 1; the null check comes first because
        // comparing a null Integer with 1 unboxes it and throws NullPointerException.
        return sync_status != null && sync_status == 1;
    }

    /**
     * Takes a primitive, so this setter cannot put the status back to null.
     */
    public void setSyncStatus(int sync_status) {
        this.sync_status = sync_status;
    }

    public Integer getSendStatus() {
        return send_status;
    }

    public void setSendStatus(Integer sendStatus) {
        this.send_status = sendStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
