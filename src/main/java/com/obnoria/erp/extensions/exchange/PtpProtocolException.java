/*
 * Carries a message describing a malformed or unexpected protocol exchange.
 */
package com.obnoria.erp.extensions.exchange;

public class PtpProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public PtpProtocolException(String string) {
		super(string);
	}
}
