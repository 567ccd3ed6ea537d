/*
 * Checked exception carrying a message about failing to prepare outgoing data.
 */
package com.obnoria.erp.extensions.exchange;

public class PostException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public PostException(String message){
		super(message);
	}
	

}
