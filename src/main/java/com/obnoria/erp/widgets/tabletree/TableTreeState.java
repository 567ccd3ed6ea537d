/*
 * Serializable holder of a breadcrumb parent code list and a current parent code.
 */
package com.obnoria.erp.widgets.tabletree;

import java.io.Serializable;
import java.util.ArrayList;

public class TableTreeState implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<String> parentCodes;
	public String currentParent;
}
