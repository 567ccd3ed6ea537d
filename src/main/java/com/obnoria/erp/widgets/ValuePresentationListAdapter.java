/*
 * Spinner adapter over ValuePresentationPair items. It shows each item's presentation text in both
 * the closed spinner and its dropdown, and finds positions by value. Items are supplied only
 * through setValueListItems. Before that, getCount returns zero, while getPosition, getValue and
 * getPresentation throw.
 */
package com.obnoria.erp.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.obnoria.erp.data.ValuePresentationPair;

import java.util.List;

import junit.framework.Assert;

public class ValuePresentationListAdapter extends BaseAdapter implements SpinnerAdapter{
	private List<? extends ValuePresentationPair> items;

	Class<? extends ValuePresentationPair> tableClass;
	private Context context;

	public ValuePresentationListAdapter(Context context) {
		this.context = context;
	}

	public void setValueListItems(List<? extends  ValuePresentationPair> items){
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Linear scan that returns the first index whose value equals the argument, or -1 when none
	 * does. For example, values [A, B, A] searched for "A" give 0.
	 */
	public int getPosition(String value){
		if(items == null){
			throw new NullPointerException("Items isn't set for adapter");
		}
		for(int i = 0; i < items.size(); i++){
			ValuePresentationPair item = items.get(i);
			if(item.getValue().equals(value))
				return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size() ;
                
	}

	@Override
	public ValuePresentationPair getItem(int position) {
		return items.get(position);
                
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0, so rows are identified by position.
		return 0;
	}

	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view;
		// A recycled view is reused only after asserting it is a CheckedTextView. Otherwise the
		// platform dropdown layout is inflated.
		if (convertView != null) {
			Assert.assertTrue(convertView instanceof CheckedTextView);
			view = (CheckedTextView)convertView;
		}
		else {
			view = (CheckedTextView)View.inflate(context, android.R.layout.simple_spinner_dropdown_item, null);
		}

		ValuePresentationPair record = (ValuePresentationPair) items.get(position);
		view.setText(record.getPresentation());
		return view;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		// The closed spinner uses the platform's plain spinner item layout, not the dropdown
		// layout.
		if (convertView != null) {
			Assert.assertTrue(convertView instanceof TextView);
			view = (TextView)convertView;
		}
		else {
			view = (TextView)View.inflate(context, android.R.layout.simple_spinner_item, null);
		}

		ValuePresentationPair record = (ValuePresentationPair)items.get(position);
		view.setText(record.getPresentation());
		return view;
	}
    
    private void checkPosition(int position){
    	if(items == null){
    		throw new IllegalArgumentException("Values are not set for adapter");
    	}
    	
    	// Only positions at or past the end are rejected here. A negative position reaches
    	// List.get.
    	if(position >= items.size()){
    		throw new IllegalArgumentException("Position is out of bound");
    	}
    }

    public String getValue(int position){
    	checkPosition(position);
    	return items.get(position).getValue();
    }
    
    public String getPresentation(int position){
    	checkPosition(position);
    	return items.get(position).getPresentation();
    }

	public List<? extends  ValuePresentationPair> getItems(){
		return items;
	}

}
