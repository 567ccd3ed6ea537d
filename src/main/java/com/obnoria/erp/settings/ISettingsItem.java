/*
 * Contract for a settings object that loads, saves, defaults and displays itself under a string
 * key.
 */
package com.obnoria.erp.settings;

import android.app.Activity;

public interface ISettingsItem
{
 
	void fillDefaultData();

	void saveSettingsData(ISettingsItem item);

	void retrieveSettingsData();
	
	void showSettings(Activity parentActivity);
	
	void setSettingsKey(String key);
	
	String getSettingsKey();

	int getSettingsName();
	
	boolean isAdminSettings();
}
