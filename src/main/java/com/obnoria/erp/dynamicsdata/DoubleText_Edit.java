/*
 * A numeric text field for decimal values, built on Text_Edit's edit widget. It shows zero as
 * blank and reads text back through LocaleHelper.parseDouble.
 */
package com.obnoria.erp.dynamicsdata;

import android.text.InputType;

import com.obnoria.erp.helpers.LocaleHelper;

public class DoubleText_Edit extends Text_Edit {
	@Override
	public void setData(Object data) {
		// Zero and null show an empty field; a non-numeric value throws.
		Double val = 0.0d;
		if (data != null) {
			val = Double.parseDouble(data.toString());
		}
		// Uses Double.toString, so "2.50" shows as "2.5", while "0" shows blank and lets the
		// "0.00" hint appear.
		edit.setText(val != 0d ? val.toString() : "");
	}

	@Override
	public Object getValue() {
		return LocaleHelper.parseDouble(edit.getText().toString());
	}

	@Override
	protected void setViewParams() {
		// Asks for a signed decimal keypad.
		edit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		edit.setHint("0.00");

	}
}
