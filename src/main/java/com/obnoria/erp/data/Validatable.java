/*
 * Contract for rows that check their mapping against a named table, reporting a mismatch with
 * ValidateException.
 */
package com.obnoria.erp.data;

public interface Validatable {

	void validate(String tableName) throws ValidateException;
	
}
