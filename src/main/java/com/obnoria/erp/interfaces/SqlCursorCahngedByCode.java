/*
 * Declares one callback that yields an SQL string for a given table name.
 */
package com.obnoria.erp.interfaces;

public interface SqlCursorCahngedByCode {
	String getSql(String table);
}
