/*
 * Maps the doc_payments table through ORMLite as a payment document with a counterpart. It holds a
 * sum, a base document given by name, type and UUID, free-text info, and send and sync statuses,
 * plus the UUID and agent code that AgentGuidDocument requires. Most setters return this so calls
 * can be chained, while the guid, agent, sync and base-document UUID setters follow the interface
 * or a plain void form. A static helper builds the default column layout of the payments journal.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.data.AgentGuidDocument;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "doc_payments")
public class PaymentsTable extends DocumentWithCounterpartTable implements AgentGuidDocument {
    /**
     * Column name constants for queries and for the default column list; GUID_ID, AGENT_CODE,
     * SYNC_STATUS and BASE_DOC_GUID_ID are also bound to their fields' annotations.
     */
    public static final String GUID_ID = "guid_id";
    public static final String SUM = "sum";
    public static final String BASE_DOC = "base_doc";
    public static final String BASE_DOC_NAME = "base_doc_name";
    public static final String INFO = "info";
    public static final String SYNC_STATUS = "sync_status";
    public static final String SEND_STATUS = "send_status";
    public static final String AGENT_CODE = "agent_code";
    public static final String BASE_DOC_TYPE = "base_doc_type";
    public static final String BASE_DOC_GUID_ID = "base_doc_guid_id";
    private static final long serialVersionUID = 1L;
    @DatabaseField
    private Double sum;
    @DatabaseField
    private String base_doc;
    @DatabaseField
    private String base_doc_type;
    @DatabaseField
    private String info;
    @DatabaseField
    private Integer send_status;
    @DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
    protected UUID guid_id;
    @DatabaseField(columnName = AGENT_CODE)
    private String agent_code;
    /**
     * Stored as an int with a database default of 0; only the value 1 reads as synced in
     * getSyncStatus.
     */
    @DatabaseField(columnName = SYNC_STATUS, defaultValue = "0")
    private int sync_status;

    @DatabaseField(columnName = BASE_DOC_GUID_ID, dataType = DataType.UUID)
    private UUID base_doc_guid_id;

    @Override
    public UUID getGuid_id() {
        return guid_id;
    }

    @Override
    public PaymentsTable setGuid_id(UUID guid_id) {
        this.guid_id = guid_id;
        return this;
    }

    public UUID getBaseDocGuidId() {
        return base_doc_guid_id;
    }

    /**
     * Stores the UUID of the base document and returns nothing, unlike the chained setters below.
     */
    public void setBaseDocGuidI(UUID baseDocGuidId) {
        this.base_doc_guid_id = baseDocGuidId;
    }

    @Override
    public String getAgentCode() {
        return agent_code;
    }

    @Override
    public void setAgentCode(String agent_code) {
        this.agent_code = agent_code;
    }

    /**
     * Maps the stored int to a boolean: 1 gives true, while 0 or any other value gives false.
     */
    public boolean getSyncStatus() {
        return sync_status == 1;
    }

    public void setSyncStatus(int sync_status) {
        this.sync_status = sync_status;
    }

    public PaymentsTable setInfo(String info) {
        this.info = info;
        return this;
    }

    public String getBaseDoc() {
        return base_doc;
    }

    public PaymentsTable setBaseDoc(String base_doc) {
        this.base_doc = base_doc;
        return this;
    }

    public String getInfo() {
        return info;
    }

    public PaymentsTable setSum(Double sum) {
        this.sum = sum;
        return this;
    }

    /**
     * A null sum reads as 0.0 here, because the int 0 and the Double are promoted to double; the
     * stored field itself stays null.
     */
    public Double getSum() {
        return sum == null ? 0 : sum;
    }

    /**
     * Unlike getSum, this returns null when no send status has been set.
     */
    public Integer getSendStatus() {
        return send_status;
    }

    public PaymentsTable setSendStatus(Integer sendStatus) {
        this.send_status = sendStatus;
        return this;
    }

    public String getBaseDocType() {
        return base_doc_type;
    }

    public PaymentsTable setBaseDocType(String baseDocType) {
        this.base_doc_type = baseDocType;
        return this;
    }

    /**
     * Builds the default columns for the "journal" layout, using the table name that
     * LiteErpOrmHelper resolves for this class. pos is post-incremented for each entry, so the ten
     * columns get positions 0 through 9 in list order: _id is 0, SUM is 5 and SEND_STATUS is 9.
     * Inserting or moving a line shifts every later position. A new list is returned on each call.
     */
    public static List<ColumnSettings> getDefaultColumnSettings() {
        List<ColumnSettings> result = new ArrayList<>();

        String tableName = LiteErpOrmHelper.getTableName(PaymentsTable.class);
        String layoutId = "journal";
        int pos = 0;
        result.add(new ColumnSettings(tableName, layoutId, "_id", 20, false, false, pos++, 0, 1));
        result.add(new ColumnSettings(tableName, layoutId, "number", 60, true, false, pos++, 0, 0));
        result.add(new ColumnSettings(tableName, layoutId, "date_time", 80, true, false, pos++, 1, 3));
        result.add(new ColumnSettings(tableName, layoutId, "save_date_time", 100, false, false, pos++, 0, 3));
        result.add(new ColumnSettings(tableName, layoutId, "counterpart_name", 100, true, false, pos++, 0, 0, true, true));
        result.add(new ColumnSettings(tableName, layoutId, SUM, 80, true, false, pos++, 0, 2));
        result.add(new ColumnSettings(tableName, layoutId, BASE_DOC, 100, true, false, pos++, 0, 0));
        result.add(new ColumnSettings(tableName, layoutId, "counterpart_code", 100, false, false, pos++, 0, 0));
        result.add(new ColumnSettings(tableName, layoutId, INFO, 100, true, false, pos++, 0, 0, true, false));
        result.add(new ColumnSettings(tableName, layoutId, SEND_STATUS, 80, true, false, pos++, 1, 0));

        return result;
    }
}
