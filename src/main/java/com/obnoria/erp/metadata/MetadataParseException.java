/*
 * A checked exception type whose four constructors pass an optional message and an optional cause
 * straight to Exception.
 */
package com.obnoria.erp.metadata;

public class MetadataParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public MetadataParseException() {
		super();
	}

	public MetadataParseException(String detailMessage) {
		super(detailMessage);
	}

	public MetadataParseException(Throwable throwable) {
		super(throwable);
	}

	public MetadataParseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
