/*
 * Extends ModelEditDialog by adding a caption and a spinner of value/presentation pairs above the
 * model fields. The items, title, listener and selection must be set before showDialog, because
 * the spinner is built from them when the base class calls addExternalDataToRootLayout after
 * showing the dialog. The OK button leaves the dialog open by default.
 */
package com.obnoria.erp.dialogs;

import android.app.Activity;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnoria.erp.data.ValuePresentationPair;
import com.obnoria.erp.widgets.ValuePresentationListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListModelEditDialog<TDialogModel> extends ModelEditDialog<TDialogModel>{
    

    List<ValuePresentationPair> identifierModelsItem;
	Spinner dropDownList;
	
	private String modelIdentifiersItemsTitle;
	private AdapterView.OnItemSelectedListener identifierSelectedListener;
	private int selectIndex=0;
	
	public ListModelEditDialog(Activity ownerActivity, Class<TDialogModel> modelClass) {
		super(ownerActivity, modelClass);
		// The base OK handler then leaves the dialog open, so the caller closes it through
		// closeDialog.
		this.closeDialogAfterOk=false;
		identifierModelsItem= new ArrayList<ValuePresentationPair>();
	}
	
	 public void setModelIdentifiersItemsTitle(String title)
	    {
	    	modelIdentifiersItemsTitle=title;
	    }
	    
	    public void setIdentifierSelectedListener(AdapterView.OnItemSelectedListener _identifierSelectedListener)
	    {
	    	identifierSelectedListener= _identifierSelectedListener;
	    }
	    
	
	/**
	 * Only the reference is kept, and the adapter reads it once when the spinner is built.
	 */
	public void setIdentifierModelsItem(ArrayList<ValuePresentationPair> list)
	{
		this.identifierModelsItem= list;
	}
	
	
	@Override
	protected void addExternalDataToRootLayout(LinearLayout root,Context c) {
			super.addExternalDataToRootLayout(root,c);
			initializeModelsItemList(c);
		 	TextView caption = new TextView(c);
	        caption.setText(modelIdentifiersItemsTitle);
	        root.addView(caption);
	        root.addView(this.dropDownList);
		 
	}

	
	/**
	 * model_builder exists only after showDialog has run, so this must not be called earlier.
	 */
	public void rebindDialogData(TDialogModel data) {
		model_builder.reBindData(data);
	}
	
	 /**
	  * Builds a new spinner on each call and applies the stored selectIndex, which defaults to 0.
	  */
	 protected void initializeModelsItemList(Context listContext)
	    {
	    	
	    	dropDownList=new Spinner(listContext);
	        ValuePresentationListAdapter adapter=new ValuePresentationListAdapter(listContext);
			adapter.setValueListItems(identifierModelsItem);
			dropDownList.setAdapter(adapter);
			if(identifierSelectedListener!=null)
			    dropDownList.setOnItemSelectedListener(identifierSelectedListener);
			dropDownList.setSelection(selectIndex);
	    }
	 
	 /**
	  * Needs showDialog first and a non-empty list; otherwise the spinner or its selected item is
	  * null.
	  */
	 public String getSelectedIdentityItem()
	 {
		 return ((ValuePresentationPair)dropDownList.getSelectedItem()).getValue();
	 }
	 
	 /**
	  * A position of -1 is ignored, which keeps the earlier index. The new value takes effect only
	  * on spinners built afterwards.
	  */
	 public void setSelectedIdentityItem(int position)
	 {
		if(position!=-1)
		 selectIndex=position;
	 }
	
}
