/*
 * Keeps a registry of settings descriptions by key and creates one settings item per key on
 * demand. addSettings fills the registry, and getSettingsInstance turns a description into an
 * item. On the first request for a key, it instantiates the described class, gives it the key,
 * loads its data and caches it. Later calls return the cached item.
 */
package com.obnoria.erp.managers;

import com.obnoria.erp.data.SettingsDescription;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.models.SettingsModel;
import com.obnoria.erp.settings.ISettingsItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsManager {
	
	/**
	 * A LinkedHashMap keeps keys in the order addSettings registered them, so getSettings iterates
	 * in that order.
	 */
	protected Map<String, SettingsDescription> settings = new LinkedHashMap<String, SettingsDescription>();
	/**
	 * Items are cached here under the same key as in settings. An entry is added only after
	 * retrieveSettingsData returns.
	 */
	protected HashMap<String, ISettingsItem> settingsInstances = new HashMap<String, ISettingsItem>();
	private SettingsModel settingsModel;
	
	public SettingsModel getSettingsModel() {
		if (settingsModel == null) {
			settingsModel = new SettingsModel();
		}
		return settingsModel;
	}
	
	public Map<String, SettingsDescription> getSettings() {
		return settings;
	}

	/**
	 * Returns this so registrations can be chained. A repeated key replaces the description, but
	 * an item already cached for that key stays in settingsInstances.
	 */
	public SettingsManager addSettings(String key, SettingsDescription settings) {
		this.settings.put(key, settings);
		
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends ISettingsItem> T getSettingsInstance(String key) {
		// Returns null when the key is unknown, the description has no class, or instantiation
		// fails. The cast to T is unchecked, so a wrong T only fails where the caller uses the
		// result.
		SettingsDescription settings = this.settings.get(key);
		if (settings == null) {
			return null;
		}
		Class<? extends ISettingsItem> cls = settings.getSettingsClass();
		if (cls != null) {
			try {				
				ISettingsItem itm = settingsInstances.get(key);
				if (itm == null) {
					// This needs an accessible no-argument constructor. On failure the error is
					// logged and nothing is cached, so a later call tries again.
					itm = cls.newInstance();
					itm.setSettingsKey(key);
					itm.retrieveSettingsData();
					settingsInstances.put(key, itm);
				}
				return (T) itm;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Logger.error("error occurs in settings manager in getSettings method - when created new instance of settings");
				Logger.error(e.getMessage());
			} catch (InstantiationException e) {
				e.printStackTrace();
				Logger.error("error occurs in settings manager n getSettings method - when created new instance of settings");
				Logger.error(e.getMessage());
			}
		}

		return null;
	}
}
