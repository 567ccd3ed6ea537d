/*
 * Admin-only on/off options for order documents, held in a map keyed by the constants below and
 * shown as a checkbox list. fillWithData takes the stored map and merges the built-in scope into
 * it. Missing keys are added with their defaults; existing keys keep their value but get the
 * current description. With no stored data, the defaults are built and saved at once.
 */
package com.quavera.smartbusiness.settings;

import android.view.ViewGroup;
import android.widget.ListView;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.settings.DialogSaveSettings;
import com.obnoria.erp.settings.ISettingsItem;
import com.obnoria.erp.settings.adapters.BoolSettingsItem;
import com.obnoria.erp.settings.adapters.BoolSettingsItemAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OrderDocumentSettings extends DialogSaveSettings implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static String ENABLE_CACLULATE_REST = "ENABLE_CACLULATE_REST";
	public static String ENABLE_SET_CUSTOM_PRICE = "ENABLE_SET_CUSTOM_PRICE";
    public static String INPUT_ITEMS_IN_PACK = "INPUT_ITEMS_IN_PACK";

	/**
	 * Keys are the three constants; each value holds a flag and its description.
	 */
	protected Map<String, BoolSettingsItem> settings;
	
	@Override
	protected int getLayout() {
		return R.layout.settings_order_document;
	}
	
	@Override
	protected void initViews(ViewGroup layout) {
		ListView settingsView = (ListView) layout.findViewById(R.id.order_document_settings);
		// The adapter receives the live map that saveSettingsData stores.
		settingsView.setAdapter(new BoolSettingsItemAdapter(context, settings));
	}
	
	@Override
	public int getSettingsName() {
		return R.string.order_document_settings_title;
	}

	@Override
	public boolean isAdminSettings() {
		return true;
	}

	@Override
	public void fillDefaultData() {
		settings = getAllSettingsScope();
		// Defaults are saved immediately, so later loads take the merge path.
		this.saveSettingsData(this);
	}
	
	@Override
	protected void restorePreviosSettings() {
		this.retrieveSettingsData();
	}
	
	@Override
	public void fillWithData(ISettingsItem data) {
		OrderDocumentSettings settings = (OrderDocumentSettings) data;
		if (settings == null) {
			this.fillDefaultData();
		} else {
			Map<String, BoolSettingsItem> allSettings = getAllSettingsScope();
			this.settings = settings.settings;
			// Example: a stored map holding only ENABLE_CACLULATE_REST gains the other two at
			// their defaults, true for custom price and false for pack input, while the stored
			// flag is kept.
			for (String key : allSettings.keySet()) {
				if (!this.settings.containsKey(key)) {
					this.settings.put(key, allSettings.get(key));
				} else {
					// The description always comes from code, so text changes reach previously
					// saved data.
					this.settings.get(key).setDesciption(allSettings.get(key).getDesciption());
				}
			}
		}
	}
	
	public Map<String, BoolSettingsItem> getSettingsScope() {
		return this.settings;
	}
	
	public BoolSettingsItem getSettingsItem(String key) {
		// Returns null for a key not in the map.
		return this.settings.get(key);
	}
	
	protected Map<String, BoolSettingsItem> getAllSettingsScope() {
		Map<String, BoolSettingsItem> scopeToReturn = new HashMap<String, BoolSettingsItem>();
		
		scopeToReturn.put(ENABLE_CACLULATE_REST, 
				new BoolSettingsItem(false,
						"Обрабатывать снятие остатков"));
		
		scopeToReturn.put(ENABLE_SET_CUSTOM_PRICE, 
				new BoolSettingsItem(true,
						"Разрешить установку цены"));
		
		scopeToReturn.put(INPUT_ITEMS_IN_PACK,
                new BoolSettingsItem(false,
                        "Подбор в фасовке"));

		return scopeToReturn;
	}
}
