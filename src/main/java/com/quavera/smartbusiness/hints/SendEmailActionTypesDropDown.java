/*
 * Offers three fixed ways of sending a document by email and maps the chosen item to and from an
 * EmailDocumentSettings.SendActionsType. Each item's value is the constant's toString text and its
 * label is a localized string. getData turns the selected value back into the enum. setContext
 * builds the list and must run before the other methods.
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

public class SendEmailActionTypesDropDown extends DynamicView {

	protected ValueListSpinner dropdownControl;
	public void setData(Object value) {
		// A null value selects SendToCounterpartEmail, so the spinner never starts without a
		// choice.
		dropdownControl.setSelection(value!=null?((EmailDocumentSettings.SendActionsType)value).toString():EmailDocumentSettings.SendActionsType.SendToCounterpartEmail.toString());		
		
	}
	public Object getData() {
		// valueOf succeeds because each stored value came from a constant's toString, which for an
		// enum without an override is its name.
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
		// Items are added in this order: counterpart, default address, both.
		items.add(new ValueListTable(EmailDocumentSettings.SendActionsType.SendToCounterpartEmail.toString(), 
				Utils.getLocaleString(R.string.send_email_to_counterpart)));
		items.add(new ValueListTable(EmailDocumentSettings.SendActionsType.SendToDefaultEmail.toString(), 
				Utils.getLocaleString(R.string.send_emil_to_default_address)));
		items.add(new ValueListTable(EmailDocumentSettings.SendActionsType.SendToBothEmail.toString(), 
				Utils.getLocaleString(R.string.send_email_to_both_address)));
		dropdownControl.getAdapter().setValueListItems(items);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropdownControl.setLayoutParams(param);
        // Empty here; subclasses can override it to adjust the spinner once it is built and sized.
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
