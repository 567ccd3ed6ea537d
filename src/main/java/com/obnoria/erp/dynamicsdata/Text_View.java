/*
 * Read-only label field view wrapping a TextView that setContext creates. setData shows a value's
 * toString, or empty for null. getData and getValue both return the displayed text, so a value is
 * read back as a String whatever its original type. Caption and hint info are ignored.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoria.erp.annotations.UIHint;

public class Text_View  extends DynamicView  {

	public Text_View() {
		super();
	}

	protected TextView view ;
	
	public void setData(Object data) {
		view.setText(data!=null?data.toString():"");
	}

	public Object getData() {
		return view.getText().toString();
	}

	public View getView() {
		return view;
	}

	@Override
	public void setContext(Context cntxt) {
		view = new TextView(cntxt);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
	}

	@Override
	public Object getValue() {
		return view.getText().toString();
	}

	@Override
	public void setDisplayCaption(String captionToDisplay) {
		
	}

	@Override
	public void setHintInfo(UIHint info) {
		
	}
       
   }
