/*
 * Binds a map of named boolean settings to a list of check box rows, keyed by the map's keys.
 * Positions index a key list copied from the map at construction. Each check box click writes its
 * new state back into the map's own BoolSettingsItem, so the caller's map holds the edits.
 */
package com.obnoria.erp.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnoria.erp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoolSettingsItemAdapter extends BaseAdapter  {

	protected Map<String, BoolSettingsItem> settings;
	protected List<String> keys;
	
	private LayoutInflater mInflater;

	public BoolSettingsItemAdapter(Context context,
			Map<String, BoolSettingsItem> settings) {
		mInflater = LayoutInflater.from(context);
		this.settings = settings;
		// Keys are copied once, in the map's iteration order, so keys added to the map later are
		// not shown.
		keys  = new ArrayList<String>(settings.keySet());		
	}

	public int getCount() {
		return keys.size();
	}

	public Object getItem(int position) {
		return settings.get(getItemKey(position));
	}
	
	public String getItemKey(int position)
	{
		return keys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.settings_bool_item_view, null);
		}
		BoolSettingsItem item = (BoolSettingsItem) getItem(position);    
		CheckBox cbx = (CheckBox)convertView.findViewById(R.id.bool_status);
		cbx.setChecked(item.getBoolStatus());
		((TextView)convertView.findViewById(R.id.text)).setText(item.getDesciption());		
		
		// The key, not the position, is stored in the tags so the click listener finds the right
		// entry even after the row view is recycled for another position.
		String key = getItemKey(position);
		//Save key for retreiving it later
		convertView.setTag(key);
		cbx.setTag(key);
		
		cbx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cbx = (CheckBox)v;
				settings.get(cbx.getTag()).setBoolStatus(cbx.isChecked());				
			}
		});
		
		return convertView;
	}

}
