package com.obnoria.erp.widgets.tabletree;

/**
 * Called after a reloaded cursor has been set to the table.
 */
public interface CursorUpdateListener {
	/**
	 * Takes no arguments, so it carries neither the cursor nor its rows.
	 */
	void cursorIsUpdated();
}
