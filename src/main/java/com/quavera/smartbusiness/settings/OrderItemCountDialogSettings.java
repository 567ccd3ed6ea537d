/*
 * Keeps one on/off switch per column of the ref_items table, shown as a checkbox list. The scope
 * is built at runtime from the table's column names. Each switch is labelled with the column's
 * display name from its column settings when one is set. Stored maps are merged with this scope:
 * new columns are added switched off, and existing entries get refreshed labels.
 */
package com.quavera.smartbusiness.settings;

import android.view.ViewGroup;
import android.widget.ListView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.obnoria.erp.dao.ColumnSettingsModel;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.settings.DialogSaveSettings;
import com.obnoria.erp.settings.ISettingsItem;
import com.obnoria.erp.settings.adapters.BoolSettingsItem;
import com.obnoria.erp.settings.adapters.BoolSettingsItemAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderItemCountDialogSettings extends DialogSaveSettings implements Serializable{

	public OrderItemCountDialogSettings() {
	}
	
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by column name.
	 */
	protected Map<String, BoolSettingsItem> settings;
	
	@Override
	protected int getLayout() {
		return R.layout.settings_order_item_count_dialog;
	}
	
	@Override
	protected void initViews(ViewGroup layout) {
		ListView settingsView = (ListView) layout.findViewById(R.id.order_item_count_dialogs_settings);
		settingsView.setAdapter(new BoolSettingsItemAdapter(context, settings));
	}
	
	@Override
	public int getSettingsName() {
		return R.string.additional_info_settings_title;
	}

	@Override
	public void fillDefaultData() {
		settings = getAllSettingsScope();
		// Saving the defaults right away means later loads merge into stored data.
		this.saveSettingsData(this);
	}
	
	@Override
	protected void restorePreviosSettings() {
		this.retrieveSettingsData();
	}
	
	@Override
	protected void fillWithData(ISettingsItem data) {
		OrderItemCountDialogSettings settings = (OrderItemCountDialogSettings) data;
		if (settings == null) {
			this.fillDefaultData();
		} else {
			Map<String, BoolSettingsItem> allSettings = getAllSettingsScope();
			this.settings = settings.settings;
			for (String key : allSettings.keySet()) {
				if (!this.settings.containsKey(key)) {
					// A column new to the table appears here switched off; stored entries for
					// columns no longer present are not removed.
					this.settings.put(key, allSettings.get(key));
				} else {
					// Labels follow the current column display names.
					this.settings.get(key).setDesciption(allSettings.get(key).getDesciption());
				}
			}
		}
	}
		
	public Map<String, BoolSettingsItem> getSettingsScope() {
		return this.settings;
	}
	
	protected Map<String, BoolSettingsItem> getAllSettingsScope() {

		ColumnSettingsModel cm = new ColumnSettingsModel();
		String tableName = LiteErpOrmHelper.getTableName(ItemsTable.class);
		// Display names are looked up per column from these row settings.
		List<ColumnSettings> col_settings = cm.getRowSettings("ref_items", tableName);

		Map<String, BoolSettingsItem> scopeToReturn = new HashMap<String, BoolSettingsItem>();
		String[] columns = SQLiteHelper.getColumnNames("ref_items");
		for (String column : columns) {
			// The containsKey check keeps the first entry if a column name is listed twice.
			if (!scopeToReturn.containsKey(column) && !isBadField(column)) {
				ColumnSettings columnSettings = ColumnSettingsModel.getSettingsByColumnId(col_settings, column);
				// Falls back to the raw column name when the display name is missing or empty; for
				// example, a column "price" with no settings is labelled "price".
				scopeToReturn.put(column, 
						new BoolSettingsItem(false, 
								columnSettings!=null && !"".equals(columnSettings.getDisplayName())?columnSettings.getDisplayName():column));
			}
		}
		return scopeToReturn;
	}
	
	private boolean isBadField(String fieldName){
		// Columns named "parent" or "group" are never offered as switches.
		String[] badFields = {"parent", "group"};
		for (String badField:badFields){
			if (badField.equals(fieldName)){return true;}
		}
		return false;
	}

}
