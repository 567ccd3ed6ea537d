/*
 * Dropdown field view listing rows of the reference table class named in the hint's first value.
 * setContext loads the rows, so setHintInfo must run before it. An optional second value adds a
 * placeholder row with id 0 at the top, named from a string resource. getData returns the selected
 * id, and getValue returns a new table instance built from that id.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.widgets.ReferenceListSpinner;

import java.util.List;

public class ReferenceNotHierarchyItemsDropdown extends DynamicView {

	protected UIHint info;
	protected ReferenceListSpinner dropdownControl;
	
	public void setData(Object data) {
		// A null value selects id 0, which is the placeholder's id when a second hint value was
		// given.
		dropdownControl.setSelection(data!=null?((ReferenceNotHierarchyTable)data).getId():0);
	}

	public Object getData() {
		 Object selectedId = dropdownControl.getSelectedItem();
		 return (selectedId!=null?((ReferenceNotHierarchyTable)selectedId).getId():null);
	}

	public void setView(View view) {
		dropdownControl = (ReferenceListSpinner)view;

	}

	public View getView() {
		return dropdownControl;
	}

	protected void setViewParams() {
	}

	public void setContext(Context cntxt) {
		dropdownControl = new ReferenceListSpinner(cntxt);
		String refClassPath ="";
		try
		{
			// The first value must be a fully qualified class name; if loading fails, the error is
			// logged and the spinner is still created and laid out, but with no items.
			refClassPath =info.values()[0]; 
			List<EmptyTable> _items = dropdownControl.getAdapter().prepareQuery((Class<? extends EmptyTable>) Class.forName( refClassPath)).query();
		if(info.values().length>1)
			{
				// The placeholder comes from the class's long constructor with id 0.
				ReferenceNotHierarchyTable _refTbale= ((ReferenceNotHierarchyTable)Class.forName(refClassPath).getConstructor(new Class[]{long.class}).newInstance(0));
				_refTbale.setName( Utils.getStringResourceTextByResourceName(info.values()[1]));
			    _items.add(0,_refTbale);
			}
			dropdownControl.getAdapter().setValueListItems(_items);
		 }
		 catch(Exception ex)
		  {
			 Logger.exception("ERROR_IN_HINT_CategoriesPricesDropDown",ex);
		  }
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dropdownControl.setLayoutParams(param);
		setViewParams();
	}

	public Object getValue() {
		String refClassPath = info.values()[0]; 
		Long id = null;
		 ReferenceNotHierarchyTable selectedId = (ReferenceNotHierarchyTable)dropdownControl.getSelectedItem();
		 if(selectedId!=null)
			 id =selectedId.getId();
		 
		  Object table=null;
		  try
		  {
			  // Returns a fresh instance built from the id through the long constructor, not the
			  // selected item itself; the result is null when nothing is selected or construction
			  // fails.
			  table= id!=null?(Class.forName(refClassPath)).getConstructor(new Class[]{long.class}).newInstance(id):null;
		 }
		 catch(Exception ex)
		  {
			 Logger.exception("ERROR_IN_HINT_CategoriesPricesDropDown",ex);
		  }
		 return table;
	}

	public void setDisplayCaption(String captionToDisplay) {
	}

	@Override
	public void setHintInfo(UIHint info) {
		this.info = info;
		
	}

}
