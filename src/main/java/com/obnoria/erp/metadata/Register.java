package com.obnoria.erp.metadata;

/**
 * Register metadata; its table class holds the register movements.
 */
public class Register extends MetadataWithTable {

	public Register() {
		// The type is fixed by the class; this is the only constructor.
		super(MetadataTypes.REGISTER);
	}
}
