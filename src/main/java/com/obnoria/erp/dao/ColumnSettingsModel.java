/*
 * Reads and writes stored column display settings; one row is identified by the combination of
 * layout, table and column_name. getRowSettings loads every row for a layout and table.
 * getAllRowSettings then adds in-memory defaults for the entity class's columns that have no
 * stored row. The static helpers search lists that are already loaded instead of querying the
 * database.
 */
package com.obnoria.erp.dao;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obnoria.erp.configuration.Configuration;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColumnSettingsModel extends BaseDaoModel<ColumnSettings> {

	/**
	 * For each item, deletes every row with the same layout, table and column name and then
	 * inserts the item, leaving one row for that combination. A failure on one item is logged, and
	 * the loop continues with the next.
	 */
	public void resetColumnsettingsScope(List<ColumnSettings> settings) {
		for (ColumnSettings columnSettings : settings) {
			try {

				DeleteBuilder<ColumnSettings, Long> db = getDao()
						.deleteBuilder();
				db.where()
						.eq("layout",
								columnSettings.getLayout()).and()
						.eq("table", columnSettings.getTable())
						.and()
						.eq("column_name", columnSettings.getColumnName());
			
				getDao().delete(db.prepare());
				getDao().create(columnSettings);
			} catch (SQLException e) {
				Logger.exception(
						"EXCEPTION_WHEN_RESET_COLUMN_SETTINGS_IN_SETTINGS_MODEL",
						e);
			}
		}
	}

	/**
	 * Takes a numeric layout id and converts it with LayoutManager.getAliasOrThrow before matching
	 * the layout column. Deletes the rows for every column of that table in that layout.
	 */
	public void removeSettingsForTable(String table,int layoutId) {
		try {

			DeleteBuilder<ColumnSettings, Long> db = getDao().deleteBuilder();
			db.where().eq("layout", getLayoutAlias(layoutId)).and()
					.eq("table", table);
			getDao().delete(db.prepare());
		} catch (SQLException e) {
			Logger.exception(
					"EXCEPTION_WHEN_REMOVE_COLUMN_SETTINGS_IN_SETTINGS_MODEL",
					e);
		}
	}

	/**
	 * Inserts when no row matches the combination; otherwise calls update, which ORMLite matches
	 * by the object's id, not by layout, table and column name. So settings must carry the
	 * existing row's id.
	 */
	public void saveColumnsettings(ColumnSettings settings) {
		try {
			QueryBuilder<ColumnSettings, Long> builder = getDao()
					.queryBuilder();
			List<ColumnSettings> existSettings = builder
					.where()
					.eq("layout", settings.getLayout())
					.and()
					.eq("table",
							settings.getTable())
					.and()
					.eq("column_name",
							settings.getColumnName()).query();

			if (existSettings == null || existSettings.size() == 0) {
				getDao().create(settings);
			} else
				getDao().update(settings);
		} catch (SQLException e) {
			Log.e("SaveColumnsettings", e.getMessage());
			Logger.exception(
					"EXCEPTION_WHEN_SAVE_COLUMN_SETTINGS_IN_SETTINGS_MODEL",
					e);
		}
	}

	/**
	 * Linear search by column name only, where the first match wins. Returns null for a null or
	 * empty list or when nothing matches. Entries whose column name is null are skipped.
	 */
	public static ColumnSettings getSettingsByColumnId(
			List<ColumnSettings> settingsScope, String columnName) {
		if (settingsScope == null || settingsScope.size() == 0)
			return null;
		for (ColumnSettings settings : settingsScope) {
			if (settings.getColumnName()!= null && settings.getColumnName()
					.equals(columnName))
				return settings;
		}
		return null;
	}

	private static int getLayoutAlias(int layoutID) {
		return LiteErp.getConfiguration().getLayoutManager()
				.getAliasOrThrow(layoutID);
	}

	/**
	 * Two settings match when layout, table and column name are all equal under TextUtils.equals,
	 * which also treats two nulls as equal.
	 */
	public static Utils.Predicate<ColumnSettings> filterSettings = new Utils.Predicate<ColumnSettings>() {

		@Override
		public boolean apply(ColumnSettings settings, ColumnSettings compare) {
			return TextUtils.equals(settings.getLayout(), compare.getLayout())
					&& TextUtils.equals(settings.getTable(), compare
							.getTable())
					&& TextUtils.equals(compare.getColumnName(), settings
							.getColumnName());
		}
	};

	/**
	 * Builds a probe object holding the three values and lets Utils.single find a matching entry
	 * with filterSettings.
	 */
	public static ColumnSettings getColumnSettingsFromScope(
			List<ColumnSettings> settingsScope, String layoutID,
			String ref_table, String columnName) {

		return Utils.single(
				settingsScope,
				new ColumnSettings()
						.setLayout(layoutID)
						.setTable(ref_table)
						.setColumnName(columnName), filterSettings);
	}

	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<ColumnSettings> getRowSettings(String layoutID,
			String ref_table) {
		List<ColumnSettings> list;
		try {

			QueryBuilder<ColumnSettings, Long> qb = getDao()
					.queryBuilder();
			qb.where().eq("layout", layoutID).and()
					.eq("table", ref_table);
			list = qb.query();
			return list;
		} catch (SQLException e) {
			Log.e("GetALLRowSettingsForTablr", e.getMessage());
			Logger.exception("EXCEPTION_WHEN_GET_ROW_SETINGS", e);
		}
		return null;
	}

	public List<ColumnSettings> getAllRowSettings(String layoutID,
			String ref_table,Class<? extends EmptyTable>refTableClass) {
		// Starts from the stored rows, or an empty list if the query failed, and appends a default
		// for each column of refTableClass that has no stored row. For example, stored rows for
		// two of five columns give those two plus three defaults, each visible with width 100.
		// Defaults are not saved, and stored rows for columns the class no longer has are kept.
		List<ColumnSettings> settingsToReturn =getRowSettings(layoutID, ref_table);
		if (settingsToReturn == null)
			settingsToReturn = new ArrayList<ColumnSettings>();
		List<String> columns = new ArrayList<String>(Arrays.asList(LiteErpOrmHelper.getColumnNames(refTableClass)));
		for (String column : columns) {
			ColumnSettings bindSettings = ColumnSettingsModel
					.getSettingsByColumnId(settingsToReturn, column);
			if (bindSettings == null) {
					ColumnSettings defaultSettings = new ColumnSettings();
					defaultSettings.setVisible(Configuration.DefaultTreeChildrencolumnsSettings.isColumnVisible);
					defaultSettings.setWidth(Configuration.DefaultTreeChildrencolumnsSettings.Width);
					defaultSettings.setLayout(layoutID);
					defaultSettings.setColumnName(column);
					defaultSettings.setTable(ref_table);
					// display_name is filled from getDisplayName after layout, column and table
					// are set.
					defaultSettings.display_name = defaultSettings.getDisplayName();
					defaultSettings.setType(0);
					settingsToReturn.add(defaultSettings);
			}
		}
		return settingsToReturn;
	}

	/**
	 * Runs a fresh query on every call and returns null when no row matches or the query fails.
	 */
	public ColumnSettings getColumnSettings(String layoutID,
			String ref_table, String columnName) {
		return ColumnSettingsModel.getSettingsByColumnId(
				getRowSettings(layoutID, ref_table), columnName);
	}

	@Override
	protected Class<ColumnSettings> getDaoClass() {
		return ColumnSettings.class;
	}
}
