/*
 * An OrmLite open helper for a separate database file. Its onCreate and onUpgrade do nothing, so
 * its tables come only from createSyncTables. That method attaches the app's liteerp.db as
 * update_db and creates each listed class's table through OrmLite in one transaction. It then ends
 * the transaction, detaches update_db and closes the database. A table whose creation fails is
 * logged, and the loop moves on to the next class.
 */
package com.obnoria.erp.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnoria.erp.data.EmptyTable;

import java.sql.SQLException;
import java.util.List;

public class SyncDbHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Pairs an ORM class with an SQL string; createSyncTables reads only tableClass.
	 */
	public class SyncTableInfo {
		public Class<? extends EmptyTable> tableClass;
		public String populateSql;
	}

	/**
	 * Used to resolve the path of liteerp.db for the ATTACH statement.
	 */
	private final Context context;

	public SyncDbHelper(Context context, String DB_Name) {
		super(context, DB_Name, null, 1);
		this.context = context;
	}

	public SyncDbHelper(Context context, String DB_Name, int DB_Version) {
		super(context, DB_Name, null, DB_Version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * The two flags record how far setup got, so the finally block undoes only the steps that ran.
	 * If ATTACH throws, neither endTransaction nor DETACH runs, but the database is still closed.
	 * The inner finally closes it even when DETACH throws.
	 */
	public void createSyncTables(List<SyncTableInfo> tables) {
		SQLiteDatabase db = this.getWritableDatabase();
		boolean attached = false;
		boolean inTransaction = false;
		try {

			// The attach happens before the transaction starts, because SQLite rejects ATTACH
			// inside a transaction. The path is resolved in the app's database folder.
			db.execSQL("ATTACH DATABASE ? AS update_db",
					new Object[] { context.getDatabasePath("liteerp.db").getPath() });
			attached = true;
			db.beginTransaction();
			inTransaction = true;
			// Existing tables are left as they are. Per-class failures are swallowed, so the
			// transaction is still marked successful after them.
			for (SyncTableInfo syncTableInfo : tables) {
				try {
					TableUtils.createTableIfNotExists(getConnectionSource(),
							syncTableInfo.tableClass);
				} catch (SQLException e) {
					com.obnoria.erp.helpers.Logger.exception(e);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			// The detach runs after endTransaction, once the transaction is closed.
			try {
				if (inTransaction) {
					db.endTransaction();
				}
				if (attached) {
					db.execSQL("DETACH DATABASE update_db");
				}
			} finally {
				db.close();
			}
		}
	}
}
