/*
 * Callback contract for assigning a string value to a field given by name.
 */
package com.obnoria.erp.data;

public interface SetFieldCustomValue {
	void setFieldCustomValue(String fieldName, String value);
}
