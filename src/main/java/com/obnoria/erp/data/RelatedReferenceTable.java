/*
 * Row linking a reference value to a main reference through that reference's code. It stores a
 * generated _id, main_reference_code, code and name; since @DatabaseField names no column, each
 * column takes the field's name. Setters return the row for chaining, and validate has the ORM
 * helper confirm the named table holds every mapped column.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

public class RelatedReferenceTable implements CodeTable, Validatable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = "_id")
	protected long _id;

	public static final String RELATED_REFERENCE_TABLE_PREFIX = "rel_ref_";

	/**
	 * These constants equal the field names, which serve as column names here, so queries can use
	 * them.
	 */
	public static final String MAIN_REFERENCE_CODE = "main_reference_code";
	
	public static final String NAME = "name";
	
	@DatabaseField
	protected String main_reference_code;

	@DatabaseField
	protected String code;

	@DatabaseField
	protected String name;

	@Override
	public long getId() {
		return _id;
	}

	public String getMainReferenceCode() {
		return main_reference_code;
	}

	public RelatedReferenceTable setMainReferenceCode(String main_reference_code) {
		this.main_reference_code = main_reference_code;
		return this;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public RelatedReferenceTable setCode(String code) {
		this.code = code;
		return this;
	}

	public String getName() {
		return name;
	}

	public RelatedReferenceTable setName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public void validate(String tableName) throws ValidateException {
		LiteErpOrmHelper.validateAllColumnsPresence(getClass(), tableName);
	}

}
