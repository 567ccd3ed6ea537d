/*
 * Extends the flat reference row with a nullable parent and an integer group column so rows can
 * form a tree. Setters return this so calls chain, and validate asks the ORM helper to check the
 * named table for every mapped column.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

public class ReferenceHierarchyTableImpl extends ReferenceNotHierarchyTableImpl
		implements ReferenceHierarchyTable, Validatable {

	private static final long serialVersionUID = 1L;
		
	@DatabaseField(columnName = "parent", canBeNull = true)
	protected String parent;

	/**
	 * The UI hint and the database column both default to 0, so a new row is not a group unless
	 * set.
	 */
	@UIHint(hintId = 100, hintView = "IntCheck_Box", canDisplayCaption = true, caption = "column_group", defaultValue = "0")
	@DatabaseField(columnName = "group", defaultValue = "0")
	public int group;

	@Override
	public String getParent() {
		return parent;
	}

	@Override
	public ReferenceHierarchyTableImpl setParent(String parent) {
		this.parent = parent;
		return this;
	}
	
	
	
	@Override
	public int getGroup() {
		return group;
	}

	public ReferenceHierarchyTableImpl setGroup(int group) {
		this.group = group;
		return this;
	}

	@Override
	public void validate(String tableName) throws ValidateException {
		// getClass() is the runtime class, so a subclass is checked with its own added fields too.
		LiteErpOrmHelper.validateAllColumnsPresence(getClass(), tableName);		
	}
	

	
	
}
