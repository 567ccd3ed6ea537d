package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per metadata item (type ordinal and name); its _id identifies the item, e.g. as the
 * registrator of register rows. Type and name together are unique, so repeated inserts of the
 * same item fail.
 */
@DatabaseTable(tableName = "metadata")
public class MetadataTable implements EmptyTable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns _id when the row is created. Until then it keeps the Java default 0.
	 */
	@DatabaseField(generatedId = true, columnName = ID)
	private long _id;

	/**
	 * uniqueCombo is set on both type and name, so only the pair has to be unique. The same name
	 * may occur under different types.
	 */
	@DatabaseField(canBeNull = false, uniqueCombo = true, columnName = "type")
	private int type;

	@DatabaseField(canBeNull = false, uniqueCombo = true, columnName = "name")
	private String name;

	public MetadataTable() {
	}

	@Override
	public long getId() {
		return _id;
	}

	public void setId(long id) {
		this._id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
