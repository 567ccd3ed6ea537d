/*
 * Checked exception carrying the message that validate throws on a failed check.
 */
package com.obnoria.erp.data;

public class ValidateException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidateException(String detailMessage) {
		super(detailMessage);
	}

}
