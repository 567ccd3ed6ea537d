/*
 * A DynamicView wrapping a plain Button that carries no data: setData, the caption and the hint
 * are ignored, and getData and getValue both return an empty string. setContext must run before
 * getView, which otherwise returns null.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.obnoria.erp.annotations.UIHint;

public class Button_View extends DynamicView {

	protected Button btn;
	
	@Override
	public void setHintInfo(UIHint info) {
	}

	@Override
	public void setDisplayCaption(String captionToDisplay) {		
	}

	@Override
	public void setData(Object data) {			
	}

	@Override
	public Object getData() {
		return "";
	}

	@Override
	public Object getValue() {
		return "";
	}

	@Override
	public View getView() {
		return btn;
	}

	@Override
	public void setContext(Context cntxt) {
		btn = new Button(cntxt);		
	}

}
