/*
 * Stores and looks up settings rows by settings key through a table DAO that is created on first
 * use. Saving builds a new row from the item, deletes any row already stored under that key, and
 * then creates the new row. SQL failures are logged and swallowed, so a failed lookup returns
 * null.
 */
package com.obnoria.erp.models;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.SettingsTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.settings.ISettingsItem;

import java.sql.SQLException;
import java.util.List;

public class SettingsModel{
	private EmptyTableDao dao;
	
	public EmptyTableDao getSettingsDao() {
		if(dao == null){
			dao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(SettingsTable.class);
		}
		return dao;
	}
	
	public SettingsTable getSettingsByKey(String key) {
		QueryBuilder<EmptyTable, Long> qb = getSettingsDao().getDao().queryBuilder();
		try {
			List<EmptyTable> settings = qb.where().eq("SETTINGS_KEY", key).query();
			// Only the first matching row is returned; no match gives null.
			return settings.size() > 0 ? (SettingsTable) settings.get(0) : null;
		} catch (SQLException e) {
			Logger.exception(e);
			return null;
		}
	}
	
	public void saveSettingsItem(ISettingsItem settingsItem) {
		// Items with a null settings key are not saved.
		if(settingsItem.getSettingsKey()!=null) {
			SettingsTable newSettings = new SettingsTable();
			newSettings.setSettingsKey(settingsItem.getSettingsKey());
			newSettings.setSettingsObject(settingsItem);
	 		SettingsTable item = getSettingsByKey(settingsItem.getSettingsKey());
	 		try {
				if(item != null)
					getSettingsDao().getDao().delete(item);
				getSettingsDao().getDao().create(newSettings);
			} catch (SQLException e) {
				Logger.exception(e);
			}
		} 
	}
}
