/*
 * Lets a document toggle its export flag or its sync flag.
 */
package com.quavera.smartbusiness.models;

import com.obnoria.erp.activities.DocumentException;

public interface Sendable
{
	public enum ChangeStatus
	{
		Export,
		Sync
	}

	void invertSendStatus(ChangeStatus status) throws DocumentException;
}
