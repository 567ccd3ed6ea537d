/*
 * Declares one method through which a model supplies its SQL template string.
 */
package com.obnoria.erp.models;

public interface ExportableModel {
	public String getSQLTemplate();
}
