/*
 * Base ORM row for flat reference tables, holding a generated _id, a unique code and a name. The
 * annotations drive the edit form, where code must be filled and unique and name must be filled.
 * Setters return the row so calls chain.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.obnoria.erp.annotations.FieldValidator;
import com.obnoria.erp.annotations.UIHint;

public class ReferenceNotHierarchyTableImpl implements
		ReferenceNotHierarchyTable {

	private static final long serialVersionUID = 1L;

	/**
	 * generatedId lets the database assign the value on insert; until then it stays 0 unless setId
	 * is called.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	protected long _id;

	@UIHint(hintId = 1, hintView = "Text_Edit", caption = "column_code")
	@DatabaseField(unique = true, columnName = "code")
	@FieldValidator(fieldValidator = "RequiredStringValidator;IsCodeFieldUniqueValidator", errorMeaage = "validation_field_code")
	public String code;

	/**
	 * The column accepts null, while the field validator still marks the name as required.
	 */
	@UIHint(hintId = 2, hintView = "Text_Edit", caption = "column_name")
	@DatabaseField(columnName = "name", canBeNull = true)
	@FieldValidator(fieldValidator = "RequiredStringValidator", errorMeaage = "validation_field_name_required")
	public String name;

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public ReferenceNotHierarchyTable setCode(String code) {
		this.code = code;
		return this;
	}

	@Override
	public long getId() {
		return _id;
	}

	public ReferenceNotHierarchyTable setId(long id) {
		_id = id;
		return this;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ReferenceNotHierarchyTable setName(String name) {
		this.name = name;
		return this;
	}

}
