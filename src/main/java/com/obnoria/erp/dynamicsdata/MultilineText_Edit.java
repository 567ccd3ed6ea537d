/*
 * Text editor that accepts several lines: it ORs in the multi-line flag after the base setup,
 * which resets the input type.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.text.InputType;

public class MultilineText_Edit  extends Text_Edit{

	public MultilineText_Edit() {
		super();
	}

	public void setContext(Context cntxt) {
		super.setContext(cntxt);
		 edit.setInputType(edit.getInputType() |  InputType.TYPE_TEXT_FLAG_MULTI_LINE); 
	}
}
