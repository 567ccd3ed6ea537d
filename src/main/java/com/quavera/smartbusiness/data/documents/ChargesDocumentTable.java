/*
 * Persists a charge document in the doc_charges table through ORMLite annotations. It adds a UUID,
 * an agent code, sync and send flags, a charge type, a sum and a description to the base document.
 * The charge type is a foreign key to ref_charges, and ReferenceRelation ties it to ChargesTable
 * with the charge_ prefix for joined columns. Setters for the id, charge type and sum return this
 * so calls can be chained.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.ChargesTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.AgentGuidDocument;
import com.obnoria.erp.data.DocumentTable;

import java.util.UUID;

@DatabaseTable(tableName = "doc_charges")
public class ChargesDocumentTable extends DocumentTable implements AgentGuidDocument {

    public final static String GUID_ID = "guid_id";
    public final static String AGENT_CODE = "agent_code";
    public final static String SYNC_STATUS = "sync_status";
    public final static String CHARGE_TYPE = "chargeType";

    @DatabaseField(columnName = "guid_id", dataType = DataType.UUID)
    protected UUID guid_id;
    @DatabaseField(columnName = AGENT_CODE)
    private String agent_code;
    /**
     * Stored as an int with a database default of 0, and a new object also holds 0. getSyncStatus
     * treats only the value 1 as true, so any other number, for example 2, reads as false.
     */
    @DatabaseField(columnName = SYNC_STATUS, defaultValue = "0")
    private int sync_status;
    /**
     * A nullable Integer with no column default, so getSendStatus can return null for a row where
     * it was never set.
     */
    @DatabaseField
    private Integer send_status;

    /**
     * Stored as an indexed INTEGER column that references ref_charges(_id). Because of
     * foreignAutoRefresh, ORMLite loads the full ChargesTable row when this document is read.
     */
    @DatabaseField(columnName = CHARGE_TYPE, index = true, foreign = true, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES ref_charges(_id)")
    @ReferenceRelation(referenceTable = ChargesTable.class, resultColumnNamePrefix = "charge_")
    protected ChargesTable chargeType;
    @DatabaseField
    protected Double sum;
    @DatabaseField
    protected String description;

    @Override
    public UUID getGuid_id() {
        return guid_id;
    }

    @Override
    public ChargesDocumentTable setGuid_id(UUID guid_id) {
        this.guid_id = guid_id;
        return this;
    }

    @Override
    public String getAgentCode() {
        return agent_code;
    }

    @Override
    public void setAgentCode(String agent_code) {
        this.agent_code = agent_code;
    }

    public boolean getSyncStatus() {
        return sync_status == 1;
    }

    public void setSyncStatus(int sync_status) {
        this.sync_status = sync_status;
    }

    public Integer getSendStatus() {
        return send_status;
    }

    public void setSendStatus(Integer send_status) {
        this.send_status = send_status;
    }

    public ChargesTable getChargeType() {
        return chargeType;
    }

    public ChargesDocumentTable setChargeType(ChargesTable chargeType) {
        this.chargeType = chargeType;
        return this;
    }

    /**
     * Builds a bare ChargesTable that carries only the id, which is enough for ORMLite to write
     * the foreign key. The other fields of that ChargesTable stay unset until the row is read back
     * from the database.
     */
    public ChargesDocumentTable setChargeType(long chargeType) {
        ChargesTable charge = new ChargesTable();
        charge.setId(chargeType);
        setChargeType(charge);
        return this;
    }

    /**
     * A null sum reads as 0.0, so callers unboxing the result do not meet null.
     */
    public Double getSum() {
        return sum != null ? sum : 0;
    }

    public ChargesDocumentTable setSum(Double sum) {
        this.sum = sum;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
