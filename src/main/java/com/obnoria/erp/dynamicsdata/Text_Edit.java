/*
 * Single-line text field view wrapping an EditText. setContext creates the widget, so it must run
 * before setData, getData or getValue. Hint info must be set first for the placeholder text to
 * apply. Both getData and getValue return the current text as a String, and setData shows null as
 * empty.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.Utils;

public class Text_Edit  extends DynamicView {

	protected EditText edit;
	protected UIHint hintInfo;
	public Text_Edit() {
		super();
	}

	public void setData(Object data) {
		edit.setText(data != null ? data.toString() : "");
	}

	public Object getData() {
		return edit.getText().toString();
	}

	public void setView(View view) {
		edit = (EditText)view;

	}

	public View getView() {
		return edit;
	}

	protected void setViewParams() {
	}

	public void setContext(Context cntxt) {
		edit = new EditText(cntxt);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		edit.setLayoutParams(param);
		setViewParams();
		if(hintInfo !=null){
	     // The placeholder text comes from the hintText resource when one is set; otherwise the
	     // caption resource is used with colons removed, so "Name:" becomes "Name".
	     String text = Utils.isNullOrEmpty(hintInfo.hintText())?Utils.getStringResourceTextByResourceName(hintInfo.caption()).replace(":", ""):Utils.getStringResourceTextByResourceName(hintInfo.hintText());
	    if(!Utils.isNullOrEmpty(text))
	      edit.setHint(text);
		}
		 // A new EditText is multi-line; a Text_Edit is single-line, and MultilineText_Edit adds the flag back.
		 edit.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	public Object getValue() {
		return edit.getText().toString();
	}

	public void setDisplayCaption(String captionToDisplay) {
	}

	public void setHintInfo(UIHint info) {
		hintInfo = info;
	}
}
