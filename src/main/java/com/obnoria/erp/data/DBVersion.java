package com.obnoria.erp.data;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * Interface which should be implemented for all Versions of DB
 */
public interface DBVersion {
  /**
   * Upgrade DB
   * @param database which should be upgraded
   * @param connectionSource which uses for db
   */
  void upgrade(SQLiteDatabase database, ConnectionSource connectionSource);
}
