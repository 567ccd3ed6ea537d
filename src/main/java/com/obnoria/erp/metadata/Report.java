/*
 * Describes report metadata bound to a register by name; getRegister looks the name up through
 * MetadataHelper on each call rather than caching the resolved register.
 */
package com.obnoria.erp.metadata;

import com.obnoria.erp.helpers.MetadataHelper;

public class Report extends MetadataBase {
	private String register;
	
	public Report() {
		super(MetadataTypes.REPORT);
	}
	
	public Register getRegister() {
		return MetadataHelper.getRegister(register);
	}
	
	public void setRegisterName(String register) {
		this.register = register;
	}
	
	public String getRegisterName() {
		return register;
	}
}
