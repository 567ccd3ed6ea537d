/*
 * Offers the SMS sending choices, but reuses the email SendActionsType enum for its values. Only
 * the counterpart and default constants are listed, labelled with SMS strings. The selected value
 * converts back to the enum in getData. setContext builds the list and must run before the other
 * methods.
 */
package com.quavera.smartbusiness.hints;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.dynamicsdata.DynamicView;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.widgets.ValueListSpinner;

import java.util.ArrayList;
import java.util.List;

public class SendSmsActionTypesDropDown extends DynamicView {

	protected ValueListSpinner dropdownControl;
	
	public void setData(Object value) {
		// A null value selects SendToCounterpartEmail. SendToBothEmail has no item in this list to
		// match.
		dropdownControl.setSelection(value!=null?((EmailDocumentSettings.SendActionsType)value).toString():EmailDocumentSettings.SendActionsType.SendToCounterpartEmail.toString());		
		
	}
	public Object getData() {
		// Only the two listed constant names can come back from the spinner, so valueOf receives
		// one of them.
		return EmailDocumentSettings.SendActionsType.valueOf( 
				((ValueListTable)dropdownControl.getSelectedItem()).getValue());		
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
		List<ValueListTable> items=new ArrayList<ValueListTable>();
		// Same enum values as the email drop-down, shown with SMS labels.
		items.add(new ValueListTable(EmailDocumentSettings.SendActionsType.SendToCounterpartEmail.toString(), 
				Utils.getLocaleString(R.string.send_sms_to_counterpart)));
		items.add(new ValueListTable(EmailDocumentSettings.SendActionsType.SendToDefaultEmail.toString(), 
				Utils.getLocaleString(R.string.send_sms_to_default_phone)));
		dropdownControl.getAdapter().setValueListItems(items);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropdownControl.setLayoutParams(param);
        setViewParams();
        
	}
	protected void setViewParams(){
		
	}
	@Override
	public Object getValue() {
		return getData();
	}
	@Override
	public void setDisplayCaption(String captionToDisplay) {		
	}
	@Override
	public void setHintInfo(UIHint info) {
		
		
	}
}
