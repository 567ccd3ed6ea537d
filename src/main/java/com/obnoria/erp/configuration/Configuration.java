/*
 * Holds the application-wide managers and constants that the rest of the app reaches through one
 * configuration object. The constructor registers the ColumnSettings and SettingsTable entity
 * classes with the ORM manager and creates the layout, assistant-dialog and localization managers.
 * The metadata manager is filled only by initMetadata. initSqlTables creates the two settings
 * tables on the shared database helper. onDatabaseUpgrade runs one upgrade class per schema
 * version step.
 */
package com.obnoria.erp.configuration;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.DBVersion;
import com.obnoria.erp.data.HelpSettings;
import com.obnoria.erp.data.SettingsTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.managers.AssistentDialogManager;
import com.obnoria.erp.managers.LayoutManager;
import com.obnoria.erp.managers.LocalizeManager;
import com.obnoria.erp.managers.MetadataManager;
import com.obnoria.erp.managers.OrmManager;
import com.obnoria.erp.managers.SettingsManager;
import com.obnoria.erp.metadata.MetadataParseException;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {

	/**
	 * Threshold compared with the row count of sqlite_master in initSqlTables.
	 */
	private static final int PREINIT_TABLES_COUNT = 4;

	/**
	 * Контейнер для найстроек помощника в разных окнах.
	 */
	protected Map<String, HelpSettings> helpSettingsScope = new LinkedHashMap<String, HelpSettings>();

	// Utils managers
	private SettingsManager settingsManager = new SettingsManager();
	private OrmManager ormManager = new OrmManager();
	private LayoutManager layoutManager;
	private AssistentDialogManager assistentDialogManager;
	private LocalizeManager localizeManager;
	/**
	 * Stays null until initMetadata runs, and getMetadataManager returns whatever is stored here.
	 */
	private MetadataManager metadata;
	// First launched activity
	protected Class<? extends Activity> startingObject;

	// DB
	private int dbVersion = 0;

	public Configuration() {
		// These are the same two entity classes whose tables initSqlTables creates.
		ormManager.addTableClass(ColumnSettings.class);
		ormManager.addTableClass(SettingsTable.class);
		layoutManager = new LayoutManager();
		assistentDialogManager = new AssistentDialogManager();
		localizeManager = new LocalizeManager();
	}

	public LocalizeManager getLocalizeManager() {
		return localizeManager;
	}

	// !!! Constant values for application

	public class MainAppViewsSettings {
		public static final int EditWidth = 150;
	}

	/**
	 * Defaults that ColumnSettingsModel.getAllRowSettings gives to columns with no stored settings
	 * row: width 100 and visible.
	 */
	public class DefaultTreeChildrencolumnsSettings {
		public static final int Width = 100;
		public static final boolean isColumnVisible = true;
		public static final int heightOfHeader = 40;
		public static final int colorOfNewRowText = Color.WHITE;
	}

	public Map<String, HelpSettings> getAllHelpSettings() {
		return helpSettingsScope;
	}

	public AssistentDialogManager getAssistenDialogManager() {
		return assistentDialogManager;
	}

	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	public OrmManager getOrmManager() {
		return ormManager;
	}

	public LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public Class<? extends Activity> getStartingClass() {
		return startingObject;
	}

	protected void initTablesWithTestDb() {
		
	}

	/**
	 * If readMetadata throws, the assignment is skipped and the field keeps its previous value,
	 * null on the first call.
	 */
	public void initMetadata() throws MetadataParseException {
		metadata = MetadataManager.readMetadata();
	}
	
	/**
	 * Создаем SQL таблицы для работы с ними
	 */
	public void initSqlTables() {
		// createTableIfNotExists leaves an existing table untouched, so this can run on every
		// start. An SQLException on the first table skips the second, and the error is only
		// logged.
		try {
			TableUtils.createTableIfNotExists(LiteErp.getDbHelper()
					.getConnectionSource(), ColumnSettings.class);
			TableUtils.createTableIfNotExists(LiteErp.getDbHelper()
					.getConnectionSource(), SettingsTable.class);
		} catch (SQLException e) {
			Logger.exception(e);
		}

		if (SQLiteHelper.getTableRecordsCount("sqlite_master") > PREINIT_TABLES_COUNT) {
		}
	}

	public void setDatabaseVersion(int version) {
		dbVersion = version;
	}

	public int getDatabaseVersion() {
		return dbVersion;
	}

	
	public void initDBTablesDefaulData() throws SQLException {
		
	}


	public void onDatabaseCreate(SQLiteDatabase db,
			ConnectionSource connectionSource) {
		
	}

	/**
	 * Applies each step in order from oldVersion + 1 through newVersion. For example, going from 3
	 * to 5 runs DBVersion_4 and then DBVersion_5. When oldVersion is at least newVersion, the loop
	 * runs zero times.
	 */
	public void onDatabaseUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {

		for (int i = oldVersion + 1; i <= newVersion; i++) {
			Logger.info("Upgrading DB version to " + i);
			try {
				// The class name is a fixed package prefix plus the step number. A missing class
				// is logged, and the loop goes on to the next step, so one absent step does not
				// stop later ones.
				@SuppressWarnings("unchecked")
				Class<DBVersion> dbUpdate = (Class<DBVersion>) Class
						.forName("com.quavera.smartbusiness.dbversions.DBVersion_"
								+ i);
				if (dbUpdate == null)
					continue;
				DBVersion ver;
				try {
					// newInstance needs an accessible no-argument constructor. Access or
					// instantiation failures are logged and skip only this step.
					ver = dbUpdate.newInstance();
					ver.upgrade(database, connectionSource);
				} catch (IllegalAccessException e) {
					Logger.error("ACCESS_EXC_FOR_CLASS_UPGRADE_DB_" + i,
							e.getMessage());
				} catch (InstantiationException e) {
					Logger.error("INSTANCE_EXC_FOR_CLASS_UPGRADE_DB_",
							e.getMessage());
				}
			} catch (ClassNotFoundException e) {
				Logger.error(
						"CLASS_NOT_FOUND_EXC_FOR_CLASS_UPGRADE_DB_" + i,
						e.getMessage());
				Logger.exception(
						"CLASS_NOT_FOUND_EXC_FOR_CLASS_UPGRADE_DB_" + i, e);
			}
		}
	}

	public MetadataManager getMetadataManager() {
		return metadata;
	}
}
