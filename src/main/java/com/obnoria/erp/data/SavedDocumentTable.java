/*
 * A document row with one extra column, save_date_time, holding a long timestamp; its setter
 * returns the row as DocumentTable.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;

public class SavedDocumentTable extends DocumentTable {

	private static final long serialVersionUID = 1L;

	public static final String SAVE_DATE_TIME = "save_date_time";

	@DatabaseField
	protected long save_date_time;

	public long getSaveDateTime() {
		return save_date_time;
	}

	public DocumentTable setSaveDateTime(long save_date) {
		this.save_date_time = save_date;
		return this;
	}

}
