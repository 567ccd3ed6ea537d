package com.obnoria.erp.activities;

import com.obnoria.erp.data.EmptyTable;

/**
 * Receives the record selected in a table activity started for selection.
 */
public interface TableActivityListener {
	/**
	 * @param viewId id of the view that started the selection
	 * @param selectedRecord the selected record
	 */
	void onTableItemSelected(int viewId, EmptyTable selectedRecord);
}
