/*
 * Row of a movement register: each entry records a direction sign, an indexed timestamp, the
 * metadata entry of the registering object's type and that object's own id. Column names are
 * public constants for use in queries. Every mapped column except _id is declared not null.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;

public class RegisterTable implements EmptyTable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = "_id")
	private long _id;

	/**
	 * Sign constants for direction; setDirection does not check that a value is one of them.
	 */
	public final static int MINUS = -1;

	public final static int PLUS = 1;

	public final static String DIRECTION = "direction";

	@DatabaseField(canBeNull = false,  columnName = DIRECTION)
	private int direction;
	
	public final static String DATETIME = "datetime";

	/**
	 * Indexed, so queries on datetime can use the index; the unit of the long is chosen by
	 * callers.
	 */
	@DatabaseField(canBeNull = false, index = true, columnName = DATETIME)
	private long datetime;

	public final static String REGISTRATOR_ID = "registrator_id";

	/**
	 * Only the id of the foreign MetadataTable is written, into registrator_id, which the column
	 * definition ties to metadata(_id).
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = REGISTRATOR_ID, columnDefinition = "INTEGER REFERENCES "
			+ "metadata" + "(_id)")
	private MetadataTable registrator;
	
	public final static String REGISTRATOR_OBJECT_ID = "registrator_object_id";

	@DatabaseField(canBeNull = false, columnName = REGISTRATOR_OBJECT_ID)
	private long registratorObjectId;

	@Override
	public long getId() {
		return _id;
	}

	public int getDirection() {
		return direction;
	}

	public RegisterTable setDirection(int direction) {
		this.direction = direction;
		return this;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public MetadataTable getRegistrator() {
		return registrator;
	}
	
	

	/**
	 * Builds a MetadataTable holding just the id, which is all the foreign column needs; its other
	 * fields keep their defaults.
	 */
	public void setRegistrator(long id) {
		this.registrator = new MetadataTable();
		this.registrator.setId(id);
	}

	public long getRegistratorObjectId() {
		return registratorObjectId;
	}

	public void setRegistratorObjectId(long registratorId) {
		this.registratorObjectId = registratorId;
	}

}
