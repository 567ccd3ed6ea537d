/*
 * Installs reference data shipped as raw SQLite files. A raw resource is copied into the app's
 * database directory under its resource entry name plus .db, and DbInstall then installs or
 * updates the table of the same name from that file. Each step reaches the activity through
 * LiteERPActivity's static accessor.
 */
package com.obnoria.erp.helpers;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.ValidateException;
import com.obnoria.erp.extensions.exchange.DbInstall;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceDbHelper {
  public static void installResourceDatabase(int tableToInstallRes, boolean onlyIfNotExists, boolean replaceTableIfAlreadyExists, boolean onlyIfEmptyTable) throws IOException {
    // Get table name from the resource entry name
    String tableToInstall = LiteERPActivity.getActivity().getApplicationContext().getResources().getResourceEntryName(tableToInstallRes);
    // Name for DB Sqllite
    String dbName = tableToInstall + ".db";
    // Both flags narrow when the copy runs: with onlyIfNotExists set an existing table is skipped,
    // and with onlyIfEmptyTable set a table holding rows is skipped. With both false, the resource
    // is copied and installed every time.
    if (!onlyIfNotExists || !SQLiteHelper.isTableExist(tableToInstall)) {
      if (!onlyIfEmptyTable || SQLiteHelper.isTableEmpty(tableToInstall)) {
        createTestDbFromResources(tableToInstallRes, dbName);
        installTestDb(dbName, replaceTableIfAlreadyExists);
      }
    }

  }

  public static void updateTestDb(int tableToInstallRes, DbInstall.CustomizeSqlUpdateTemplate sqlTemplate) {
    // Get table name from the resource entry name
    String tableToInstall = LiteERPActivity.getActivity().getApplicationContext().getResources().getResourceEntryName(tableToInstallRes);
    // Name for DB Sqllite
    String dbName = tableToInstall + ".db";

    // If copying the resource fails, the error is logged and no update is attempted.
    try {
      createTestDbFromResources(tableToInstallRes, dbName);
    }
    catch (IOException e) {
      Logger.exception(e);
      return;
    }

    DbInstall installDb = new DbInstall();
    installDb.setCustomizedUpdateTemplate(sqlTemplate);
    LiteERPActivity activity = LiteERPActivity.getActivity();
    try {
      //Update table from test DB
      installDb.updateTable(activity.getDatabasePath(".").getAbsolutePath(), dbName);
    }
    catch (ValidateException e) {
      Logger.exception("ERROR_VALIDATION_WHEN_INSTALL_TEST_DB_NAME_" + dbName, e);
    }
  }

  /**
   * tableToInstall is passed to DbInstall as the source database file name, such as goods.db, and
   * also forms the log tag.
   */
  public static void installTestDb(String tableToInstall, boolean replaceTable) {
    DbInstall installDb = new DbInstall();
    LiteERPActivity activity = LiteERPActivity.getActivity();
    try {
      //Install test DB
      installDb.installTable(activity.getDatabasePath(".").getAbsolutePath(), tableToInstall, replaceTable);
    }
    catch (ValidateException e) {
      Logger.exception("ERROR_VALIDATION_WHEN_INSTALL_TEST_DB_NAME_" + tableToInstall, e);

    }
  }

  /**
   * Copies the resource in 1024-byte chunks and overwrites any earlier file of the same name; it
   * returns true or throws IOException.
   */
  public static boolean createTestDbFromResources(int testDbresource, String dbOutputName) throws IOException {
    LiteERPActivity context = LiteERPActivity.getActivity();
    InputStream is = context.getResources().openRawResource(testDbresource);
    FileOutputStream fos = new FileOutputStream(context.getDatabasePath(dbOutputName));

    byte[] buffer = new byte[1024];
    int countBytes;
    while ((countBytes = is.read(buffer)) != -1) {
      fos.write(buffer, 0, countBytes);
      fos.flush();
    }

    fos.close();
    is.close();
    Logger.info("CREATE_TEST_DB_FILE", "Test db was created : " + dbOutputName);
    return true;
  }
}
