/*
 * Maps one imported payment document onto the doc_import_payments table through ORMLite field
 * annotations, on top of the saved-document base class. The fields hold the base document link,
 * counterpart code, info, amount, send and sync flags, agent code and two UUIDs. Most setters
 * return this, so an importer can chain calls on one instance. The string setters for dates and
 * sum parse raw text before storing it. The column-name constants let queries and the reference
 * annotations use the same names as the mapped columns.
 */
package com.quavera.smartbusiness.data.sync;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.AgentGuidDocument;
import com.obnoria.erp.data.SavedDocumentTable;
import com.obnoria.erp.helpers.Utils;

import java.util.UUID;

@DatabaseTable(tableName = "doc_import_payments")
public class ImportPaymentsTable extends SavedDocumentTable implements AgentGuidDocument {
	private static final long serialVersionUID = 1L;
	public static final String INFO="info";
	@DatabaseField(columnName=BASE_DOC)
	private String base_doc;
	/**
	 * The reference annotation's attributes join this column to the code column of
	 * CounterpartsTable with an inner join, so a row whose code has no counterpart can drop out of
	 * joined results.
	 */
	@DatabaseField(columnName=COUNTERPART_ID)
	@ReferenceRelation(referenceTable = CounterpartsTable.class, resultColumnNamePrefix = COUNTERPART_ID, resultColumns = BaseColumns._ID, idReferenceColumnName = "code", joinType = "inner join",showOnlyIdWithResultPrefixName=true)
	public String counterpart_id;
	@DatabaseField
	private String info;
	@DatabaseField
	private Double sum;
	@DatabaseField
	private Integer send_status;
	/**
	 * Declared as DataType.UUID, so ORMLite converts between the UUID object and the stored column
	 * value.
	 */
	@DatabaseField(columnName = GUID_ID, dataType = DataType.UUID)
	protected UUID guid_id;


	@Override
	public UUID getGuid_id() {
		return guid_id;
	}

	@Override
	public ImportPaymentsTable setGuid_id(UUID guid_id) {
		this.guid_id = guid_id;
		return this;
	}

	@DatabaseField(columnName = AGENT_CODE)
	private String agent_code;
	@Override
	public String getAgentCode() {
		return agent_code;
	}

	@Override
	public void setAgentCode(String agent_code) {
		this.agent_code = agent_code;
	}
	/**
	 * The column default of 0 applies to inserted rows. The getter treats only the value 1 as
	 * synced.
	 */
	@DatabaseField(columnName =SYNC_STATUS,defaultValue = "0")
	private int sync_status;
	/**
	 * Returns true only for exactly 1. For example, 0 (the default), 2 or -1 all give false.
	 */
	public boolean getSyncStatus() {
		return (sync_status==1);
	}
	public void setSyncStatus(int sync_status) {
		this.sync_status = sync_status;
	}

	@DatabaseField(columnName = BASE_DOC_GUID_ID, dataType = DataType.UUID)
	public UUID base_doc_guid_id;
	@DatabaseField
	private String base_doc_type;
	public static final String AGENT_CODE="agent_code";
	public static final String GUID_ID="guid_id";
	public static final String BASE_DOC="base_doc";
	public static final String COUNTERPART_ID="counterpart_id";
	public static final String BASE_DOC_TYPE="base_doc_type";
	public static final String SYNC_STATUS="sync_status";
	public static final String SEND_STATUS="send_status";
	public static final String BASE_DOC_GUID_ID="base_doc_guid_id";
	public static final String BASE_DOC_NAME="base_doc_name";
	public static final String SUM = "sum";
	/**
	 * If the text cannot be parsed and the helper returns null, 0 is stored instead. For example,
	 * "abc" stores 0, while "1700" stores 1700 through the inherited long setter.
	 */
	public ImportPaymentsTable setDateTime(String data){
		Long _data = Utils.tryParseLong(data);
		setDateTime(_data == null ? 0 : _data);
		return this;
	}
	/**
	 * Uses the same rule as setDateTime: unparseable text becomes 0 before it reaches the
	 * inherited long setter.
	 */
	public ImportPaymentsTable setSaveDateTime(String data){
		Long _data = Utils.tryParseLong(data);
		setSaveDateTime(_data == null ? 0 : _data);
		return this;
	}
	public ImportPaymentsTable() {
		super();
	}

	public ImportPaymentsTable setInfo(String info) {
		this.info = info;
		return this;
	}

	public String getBaseDoc() {
		return this.base_doc;
	}

	public ImportPaymentsTable setBaseDoc(String base_doc) {
		this.base_doc = base_doc;
		return this;
	}

	public String getInfo() {
		return this.info;
	}

	/**
	 * Stores the helper's parsed result directly. Unlike the date setters, there is no fallback to
	 * 0, so sum can end up null.
	 */
	public ImportPaymentsTable setSum(String sum) {
		this.sum = Utils.tryParseDouble(sum);
		return this;
	}

	public Double getSum() {
		return this.sum;
	}


	public Integer getSendStatus() {
		return send_status;
	}
	public ImportPaymentsTable setSendStatus(Integer send_status) {
		this.send_status = send_status;
		return this;
	}

    public String getBaseDocType() {
        return base_doc_type;
    }

    public ImportPaymentsTable setBaseDocType(String baseDocType) {
        base_doc_type = baseDocType;
        return this;
    }
}
