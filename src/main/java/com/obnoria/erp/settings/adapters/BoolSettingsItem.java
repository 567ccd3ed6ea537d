/*
 * Holds one on/off setting together with its display text, and can be serialized. Both setters
 * return the same instance so calls can be chained, e.g. new
 * BoolSettingsItem().setBoolStatus(true).setDesciption(text).
 */
package com.obnoria.erp.settings.adapters;

import java.io.Serializable;

public class BoolSettingsItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument constructor leaves the status false and the description null.
	 */
	public BoolSettingsItem()
	{
		
	}
	
	public BoolSettingsItem(boolean boolStatus, String description)
	{
		this.boolStatus = boolStatus;
		this.description = description;
	}
	
	protected boolean boolStatus;
	
	public boolean getBoolStatus()
	{
		return boolStatus;
	}
	
	public BoolSettingsItem setBoolStatus(boolean boolStatus)
	{
		this.boolStatus = boolStatus;
		return this;
	}
	
	protected String description;
	
	public String getDesciption()
	{
		return description;
	}
	
	public BoolSettingsItem setDesciption(String description)
	{
		this.description = description;
		return this;
	}	
}
