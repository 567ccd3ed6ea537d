/*
 * Type dropdown with five fixed localized entries, in order: text, int, double, date and boolean.
 * The rest of the dropdown behaviour comes from IntAligne_DropDown.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obnoria.erp.R;
import com.obnoria.erp.helpers.Utils;

public class TableTypes_DropDown extends  IntAligne_DropDown {

	public TableTypes_DropDown() {
		super();
	}

	
	 protected void  bindItems(Context cntxt) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(cntxt, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapter.add(Utils.getLocaleString(R.string.dropdown_text_type_text));
			adapter.add(Utils.getLocaleString(R.string.dropdown_int_type_text));
			adapter.add(Utils.getLocaleString(R.string.dropdown_double_type_text));
			adapter.add(Utils.getLocaleString(R.string.dropdown_date_type_text));
			adapter.add(Utils.getLocaleString(R.string.dropdown_date_type_boolean));
			// countItems records the adapter size, which is 5 here.
			countItems =adapter.getCount();
			dropdownControl.setAdapter(adapter);
			
		}


}
