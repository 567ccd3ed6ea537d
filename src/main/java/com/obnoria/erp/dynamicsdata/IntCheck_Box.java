/*
 * A checkbox that stores an integer flag: checked reads as 1 and unchecked as 0.
 */
package com.obnoria.erp.dynamicsdata;

import com.obnoria.erp.helpers.Utils;

public class IntCheck_Box extends Check_Box {

	@Override
	public void setData(Object data) {
    	// Any positive number checks the box. Null falls back to the hint's default, so
    	// setHintInfo has to run first.
    	Integer val = data != null ? Integer.parseInt(data.toString()):getDefaultValue(); 
		cbx.setChecked(val > 0);
	}

	@Override
	public Object getValue() {
		return cbx.isChecked() ? 1 : 0;
	}
	
	protected int getDefaultValue(){
		int value = 0;
		// A blank or non-integer default gives 0, which is unchecked.
		if(!Utils.isNullOrEmpty(info.defaultValue())){
			Integer defaultValue = Utils.tryParseInteger(info.defaultValue());
			if(defaultValue != null)
				value = defaultValue;
		}
		return value;
	}

}
