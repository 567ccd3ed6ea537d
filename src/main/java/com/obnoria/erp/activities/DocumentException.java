/*
 * Checked exception for document operations that fail; the journal's delete path catches it, logs
 * it and shows an alert.
 */
package com.obnoria.erp.activities;

public class DocumentException extends Exception {
	private static final long serialVersionUID = 1L;

    public DocumentException() {
        super();
    }

    public DocumentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DocumentException(Throwable throwable) {
        super(throwable);
    }

    public DocumentException(String detailMessage) {
        super(detailMessage);
    }

}
