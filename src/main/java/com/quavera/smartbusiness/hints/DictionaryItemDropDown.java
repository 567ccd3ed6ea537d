/*
 * Lists the entries of one dictionary in a spinner and exchanges the selected entry's value string
 * with the form. setHintInfo supplies the dictionary code, so it must be called before setContext,
 * which runs the query through getDataList. Each DictionaryValuesTable row becomes a
 * ValueListTable pairing its stored value with its presentation text. Subclasses can override
 * getDataList to fill the same spinner from other rows.
 */
package com.quavera.smartbusiness.hints;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavera.smartbusiness.data.references.DictionaryValuesTable;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.dynamicsdata.DynamicView;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.widgets.ValueListSpinner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DictionaryItemDropDown extends DynamicView {

	protected ValueListSpinner dropdownControl;
	/**
	 * Filter for the query in getDataList; taken from the hint's default value.
	 */
	protected String dictionaryCode;
	public void setData(Object value) {
		// Null leaves the current selection as it is.
		if(value!=null) dropdownControl.setSelection((String)value);		
	}
	public Object getData() {
		// Returns the stored value string, not the presentation text the user sees.
		return ((ValueListTable)dropdownControl.getSelectedItem()).getValue();		
	}
	public void setView(View view) {
		this.dropdownControl = (ValueListSpinner) view;
	}
	public View getView() {
		return dropdownControl;
	}
	public void setContext(Context cntxt) 
	{
		dropdownControl=new ValueListSpinner(cntxt);
		try {
			// Goes through the overridable getDataList so subclasses can change the rows while
			// reusing this setup.
			List<ValueListTable> items=getDataList();
			dropdownControl.getAdapter().setValueListItems(items);
		} catch (SQLException e) {
			Logger.exception(e);
		}
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropdownControl.setLayoutParams(param);
        setViewParams();
        
	}
	
	protected List<ValueListTable> getDataList() throws SQLException
	{
		List<ValueListTable> items=new ArrayList<ValueListTable>();
		EmptyTableDao daoModel=LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(DictionaryValuesTable.class);
		// Uses whatever dictionaryCode holds at call time, so the hint info has to be set first.
		List<EmptyTable> dictionaryItems = daoModel.getDao().queryForEq("dictionaryCode", dictionaryCode);
	
		// No matching rows gives an empty list and an empty spinner.
		if(dictionaryItems.size()>0) {
			for(EmptyTable emptyTable : dictionaryItems) {
				DictionaryValuesTable item=(DictionaryValuesTable)emptyTable; 
				items.add(new ValueListTable(item.getValue(), item.getPresentation()));
			}				
		}
		return items;
	}
	
	protected void setViewParams(){
		
	}
	@Override
	public Object getValue() {
		// Same as getData: the value string of the selected entry.
		return getData();
	}
	@Override
	public void setDisplayCaption(String captionToDisplay) {		
	}
	@Override
	public void setHintInfo(UIHint info) {
		// the hint's default value names the dictionary to list
		dictionaryCode=info.defaultValue();
	}
}
