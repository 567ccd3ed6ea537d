/*
 * Row of a value list: a generated _id plus a value string and its display presentation. With no
 * column names given, the columns take the field names, which the VALUE and PRESENTATION constants
 * spell out for queries. Setters return the row for chaining, and validate has the ORM helper
 * check the named table for every mapped column.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

import java.io.Serializable;

public class ValueListTable implements EmptyTable, Validatable, Serializable {

	public static final String VALUE = "value";
	public static final String PRESENTATION = "presentation";
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true, columnName = "_id")
	protected long _id;

	@DatabaseField
	protected String value;

	@DatabaseField
	protected String presentation;

	@Override
	public long getId() {
		return _id;
	}

	public ValueListTable setId(long id) {
		_id = id;
		return this;
	}

	public String getValue() {
		return value;
	}

	/**
	 * ORMLite needs a no-argument constructor to build rows when reading from the database.
	 */
	public ValueListTable() {
		super();
	}
	
	public ValueListTable(String value, String presentation) {
		super();
		this.value = value;
		this.presentation = presentation;
	}

	public ValueListTable setValue(String value) {
		this.value = value;
		return this;
	}

	public String getPresentation() {
		return presentation;
	}

	public ValueListTable setPresentation(String presentation) {
		this.presentation = presentation;
		return this;
	}

	@Override
	public void validate(String tableName) throws ValidateException {
		LiteErpOrmHelper.validateAllColumnsPresence(getClass(), tableName);
	}
}
