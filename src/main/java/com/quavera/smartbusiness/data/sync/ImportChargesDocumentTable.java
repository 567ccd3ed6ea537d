/*
 * Maps one imported charge document row to the doc_import_charges table through ORMLite
 * annotations. It adds a GUID, agent code, sync and send flags, sum, description and charge type
 * code to the fields inherited from DocumentTable. Callers fill it through setters, several of
 * which return this so calls can be chained. setDateTime(String) turns text into the inherited
 * timestamp.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.ChargesTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.AgentGuidDocument;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.helpers.Utils;

import java.util.UUID;

@DatabaseTable(tableName = "doc_import_charges")
public class ImportChargesDocumentTable extends DocumentTable implements AgentGuidDocument {
    /**
     * These names are used in the annotations below, so changing a constant renames the column it
     * labels.
     */
    public static final String GUID_ID = "guid_id";
    public static final String AGENT_CODE = "agent_code";
    public static final String SYNC_STATUS = "sync_status";
    public static final String CHARGE_TYPE = "chargeType";

    @DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
    protected UUID guid_id;

    @DatabaseField(columnName = AGENT_CODE)
    private String agent_code;

    /**
     * Stored as an int with a database default of 0; getSyncStatus treats only the value 1 as
     * true, so 0 and every other value read as false.
     */
    @DatabaseField(columnName = SYNC_STATUS, defaultValue = "0")
    private int sync_status;

    @DatabaseField
    private Integer send_status;

    @DatabaseField
    protected Double sum;

    @DatabaseField
    protected String description;

    /**
     * Holds the charge's code, not its row id; the annotation declares an inner join to
     * ChargesTable on its code column.
     */
    @DatabaseField(columnName = CHARGE_TYPE)
    @ReferenceRelation(referenceTable = ChargesTable.class, resultColumnNamePrefix = "chargeType", resultColumns = "_id", joinType ="inner join", idReferenceColumnName = "code", showOnlyIdWithResultPrefixName = true)
    public String chargeType;


    @Override
    public UUID getGuid_id() {
        return guid_id;
    }

    @Override
    public ImportChargesDocumentTable setGuid_id(UUID guid_id) {
        this.guid_id = guid_id;
        return this;
    }

    @Override
    public String getAgentCode() {
        return agent_code;
    }

    /**
     * Parses text into the timestamp, passing 0 when Utils.tryParseLong yields null. The
     * conditional mixes int and Long, so a non-null result is unboxed to long before the call; for
     * example, "1700" is passed as 1700L.
     */
    public ImportChargesDocumentTable setDateTime(String data) {
        Long _data = Utils.tryParseLong(data);
        setDateTime(_data == null ? 0 : _data);
        return this;
    }

    @Override
    public void setAgentCode(String agent_code) {
        this.agent_code = agent_code;
    }

    public boolean getSyncStatus() {
        return sync_status == 1 ? true : false;
    }

    public void setSyncStatus(int sync_status) {
        this.sync_status = sync_status;
    }

    public Integer getSendStatus() {
        return this.send_status;
    }

    public void setSendStatus(Integer send_status) {
        this.send_status = send_status;
    }

    public Double getSum() {
        return this.sum;
    }

    public ImportChargesDocumentTable setSum(Double sum) {
        this.sum = sum;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
