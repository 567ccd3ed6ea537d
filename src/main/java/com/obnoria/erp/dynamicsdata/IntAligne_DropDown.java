/*
 * A DynamicView whose Spinner offers three alignment choices, left, center and right, and whose
 * value is the chosen position, 0, 1 or 2. setContext builds and fills the spinner and has to run
 * before setData or getView.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obnoria.erp.R;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.Utils;

public class IntAligne_DropDown extends DynamicView{
	protected Spinner dropdownControl;
	protected int countItems;

	@Override
	public void setData(Object data) {
		// Null means the first item, and a non-integer string throws NumberFormatException. Values
		// at or above countItems fall back to 0, so 5 selects left.
		int val = data == null ? 0 : Integer.parseInt(data.toString());
	    dropdownControl.setSelection(val >= countItems ? 0 : val);		 
	}

	@Override
	public Object getData() {
	    // getData and getValue both return the same selected position.
	    return dropdownControl.getSelectedItemPosition();
	}

	@Override
	public Object getValue() {
	    return dropdownControl.getSelectedItemPosition();
	}

	@Override
	public View getView() {
	    return dropdownControl;
	}

	@Override
	public void setContext(Context cntxt) {
		dropdownControl = new Spinner(cntxt);	
	    bindItems(cntxt);
	}
	
	@SuppressWarnings("unchecked")
	protected void bindItems(Context cntxt){
		ArrayAdapter<String> adapter;
	    adapter = new ArrayAdapter<String>(cntxt, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    adapter.add(Utils.getLocaleString(R.string.dropdown_left));
	    adapter.add(Utils.getLocaleString(R.string.dropdown_center));
	    adapter.add(Utils.getLocaleString(R.string.dropdown_right));
	    // Three items give countItems 3, so valid positions are 0 to 2.
	    countItems = adapter.getCount();
	    dropdownControl.setAdapter(adapter);		
	}

	@Override
	public void setHintInfo(UIHint info) {
	}

	@Override
	public void setDisplayCaption(String captionToDisplay) {
	}
}
