/*
 * The common contract for generated form fields: setContext creates the widget, setData fills it,
 * getData and getValue read it back, and getView hands the widget to a layout. setObjectContainer
 * stores an object that subclasses can reach.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.view.View;

import com.obnoria.erp.annotations.UIHint;

public abstract class DynamicView {
	protected Object containerObject;
	public abstract void setData(Object data);
	public abstract Object getData();
	public abstract Object getValue();
	public abstract View getView();
	public abstract void setContext(Context cntxt);
	public abstract void setHintInfo(UIHint info);
	public abstract void setDisplayCaption(String captionToDisplay);
	public void setObjectContainer(Object obj){
		containerObject = obj;
	}
}
