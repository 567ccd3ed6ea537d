/*
 * A DynamicView backed by a CheckBox holding a boolean. setContext creates the widget and has to
 * run before setData, setDisplayCaption or getView.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.obnoria.erp.annotations.UIHint;

public class Check_Box extends DynamicView{
	
	protected CheckBox cbx;
	protected String caption;
	/**
	 * Stored for subclasses; IntCheck_Box reads its default value from it.
	 */
	protected UIHint info;
	
	@Override
	public void setData(Object data) {
    	// Null means unchecked. Boolean.parseBoolean is true only for "true" in any case, so other
    	// text such as "1" leaves the box unchecked.
    	cbx.setChecked(data != null ? Boolean.parseBoolean(data.toString()):false);
	}

	@Override
	public Object getData() {
    	return getValue();
	}

	@Override
	public Object getValue() {
		return cbx.isChecked();
	}

	@Override
	public View getView() {
		return cbx;
	}

	@Override
	public void setContext(Context cntxt) {
		cbx = new CheckBox(cntxt);
	}

	@Override
	public void setHintInfo(UIHint info) {
		this.info = info;		
	}

	@Override
	public void setDisplayCaption(String captionToDisplay) {
		cbx.setText(captionToDisplay);
		// The caption is forced to black text whatever the theme.
		cbx.setTextColor(Color.BLACK);
	}
}
