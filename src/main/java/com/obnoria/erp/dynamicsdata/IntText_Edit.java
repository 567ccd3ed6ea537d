/*
 * An integer text field built on Text_Edit that accepts only digits, reads an empty field as 0,
 * and parses the text otherwise.
 */
package com.obnoria.erp.dynamicsdata;

import android.text.InputFilter;
import android.text.InputType;

public class IntText_Edit extends Text_Edit{
	
	@Override
	public Object getValue() {
		// An empty field reads as 0, the value its hint shows.
		String text = edit.getText().toString();
		if (text.length() == 0) {
			return 0;
		}
		return Integer.parseInt(text);
	}
	
	@Override
	protected void setViewParams(){
		InputFilter[] FilterArray = new InputFilter[1];
		// Nine digits allow at most 999999999, below Integer.MAX_VALUE (2147483647), so typed
		// input stays within int range for parseInt.
		FilterArray[0] = new InputFilter.LengthFilter(9);
		edit.setFilters(FilterArray);	
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setHint("0");
		
	}
}
