/*
 * Holds a value string and its presentation text, set through the constructor or chaining setters;
 * unlike ValueListTable it has no id and implements no table interface.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;

public class ValuePresentationPair {

	@DatabaseField
	protected String value;

	@DatabaseField
	protected String presentation;

	public ValuePresentationPair(String value, String presentation) {
		super();
		this.value = value;
		this.presentation = presentation;
	}

	public ValuePresentationPair() {
		super();
	}

	public ValuePresentationPair setValue(String value) {
		this.value = value;
		return this;
	}

	public String getValue() {
		return value;
	}

	public String getPresentation() {
		return presentation;
	}

	public ValuePresentationPair setPresentation(String presentation) {
		this.presentation = presentation;
		return this;
	}

}
