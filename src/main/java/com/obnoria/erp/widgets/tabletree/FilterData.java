/*
 * Describes one filter on a field as a serializable object: its type, the raw field name, a
 * display text, and a pair of string values whose meaning depends on the type. A reference filter
 * keeps its code in slot 0 and its name in slot 1, and getDate reads milliseconds as text from
 * slot 0. The setters return this so that calls can be chained.
 */
package com.obnoria.erp.widgets.tabletree;

import com.obnoria.erp.helpers.Logger;

import java.io.Serializable;

public class FilterData implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Types {
		SimpleText, Date, ReferenceItem
	}

	private Types type = Types.SimpleText;
	private String fieldName;
	private String fieldView;
	private String[] values = new String[] { "", "" };

	public String[] getFilterValues() {
		return values;
	}

	public Types getType() {
		return type;
	}

	public FilterData setType(Types type) {
		this.type = type;
		return this;
	}

	public FilterData setValues(String v1, String v2) {
		values = new String[] { v1, v2 };
		return this;
	}

	public boolean checkFieldName(String fn) {
		return fn.equals(fieldName);
	}

	public String getFieldName() {
		// Wraps the raw name in brackets, so Amount becomes [Amount], while checkFieldName
		// compares against the unwrapped name.
		return "[" + fieldName + "]";
	}

	public FilterData setFieldName(String fn) {
		fieldName = fn;
		return this;
	}

	public FilterData setFieldView(String fv) {
		fieldView = fv;
		return this;
	}

	public String getFieldView() {
		return fieldView;
	}

	private void check(Types type) {
		if (this.type != type) {
			throw new IllegalArgumentException("Type is incorrect. It is: " + this.type.toString() + " Should be: " + type.toString());
		}
	}

	public String getReferenceName() {
		check(type);
		return this.values[1];
	}

	public String getReferenceCode() {
		check(type);
		return this.values[0];
	}

	public void setDataAsReference(String fieldName, String fieldView, String code, String name) {
		this.type = Types.ReferenceItem;
		this.fieldName = fieldName;
		this.fieldView = fieldView;
		// Writes into the current array rather than replacing it, so an array already obtained
		// from getFilterValues sees the new code and name.
		values[0] = code;
		values[1] = name;
	}
	
	public long getDate() {
		long ret = 0;
		try {
			ret = Long.parseLong(values[0]);
		} catch (NumberFormatException e) {
			Logger.exception(e);
			// Text that cannot be parsed falls back to the current time instead of failing.
			ret = System.currentTimeMillis();
		}
		return ret;
	}

}
