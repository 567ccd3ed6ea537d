/*
 * Shows a spinner of all PricesTable records and converts between its selection and the values the
 * dynamic form reads and writes. setContext must run first, because it creates the spinner that
 * every other method uses. It also loads the rows and makes the spinner full width. getData
 * returns the selected row's id, while getValue wraps that id in a new PricesTable.
 */
package com.quavera.smartbusiness.hints;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.dynamicsdata.DynamicView;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.widgets.ReferenceListSpinner;

import java.sql.SQLException;

public class CategoriesPricesDropDown extends DynamicView {

	protected ReferenceListSpinner dropdownControl;
	public void setData(Object value) {
		// A null value passes id 0L to setSelection instead of a record id.
		dropdownControl.setSelection(value!=null?((PricesTable)value).getId():0L);		
	}
	public Object getData() {
		return ((ReferenceNotHierarchyTable)dropdownControl.getSelectedItem()).getId();		
	}
	public void setView(View view) {
		this.dropdownControl = (ReferenceListSpinner) view;
	}
	public View getView() {
		return dropdownControl;
	}
	public void setContext(Context cntxt) 
	{
		dropdownControl=new ReferenceListSpinner(cntxt);
		try {
			// A failed query is only logged, so layout and the setViewParams hook still run.
			dropdownControl.getAdapter().simpleQuery(PricesTable.class);
		} catch (SQLException e) {
			Logger.exception("ERROR_IN_HINT_CategoriesPricesDropDown",e);
		}
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropdownControl.setLayoutParams(param);
        // Called last so an override sees the spinner already built and sized.
        setViewParams();
        
	}
	protected void setViewParams(){
		
	}
	@Override
	public Object getValue() {
		// The returned record carries only the id, copied from the selected row; this method sets
		// no other field.
		PricesTable itemToReturn=new PricesTable();
		itemToReturn.setId(((ReferenceNotHierarchyTable)dropdownControl.getSelectedItem()).getId());
		return itemToReturn;
	}
	@Override
	public void setDisplayCaption(String captionToDisplay) {		
	}
	@Override
	public void setHintInfo(UIHint info) {
		
	}
}
