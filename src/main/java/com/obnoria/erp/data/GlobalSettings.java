/*
 * Key-value settings stored in the gl_settings table, one row per code. The static helpers each
 * get the table's DAO from the application configuration and query by the CODE column. Any
 * SQLException is logged and swallowed, so callers see false, null or an unsaved item rather than
 * an exception.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "gl_settings")
public class GlobalSettings implements CodeTable, Validatable {

  private static final long serialVersionUID = 1L;

  /**
   * Constant values for use as the code of a settings row.
   */
  public class KeyCodes {
    public static final String ADMIN_USER_PASS = "ADMIN_USER_PASS";
    public static final String CURRENT_LOCALE = "CURRENT_LOCALE";
  }

  @DatabaseField(columnName = ID, generatedId = true)
  protected long _id;

  @DatabaseField
  protected String value;

  @DatabaseField
  protected String code;

  @Override
  public long getId() {
    return 0;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String getCode() {
    return this.code;
  }

  @Override
  public GlobalSettings setCode(String code) {
    this.code = code;
    return this;
  }

  /**
   * Returns true when at least one row has the given code. It also returns false when the query
   * fails.
   */
  public static boolean hasCode(String code) {
    boolean hasResult = false;
    EmptyTableDao glSettings = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(GlobalSettings.class);

    try {
      List<EmptyTable> result = glSettings.getDao().queryBuilder().where().eq(CODE, code).query();
      if (result != null && result.size() > 0) {
        hasResult = true;
      }
    } catch (SQLException e) {
      Logger.error("ERROR_WHEN_CHECK_CODE_IN_SETTINGS", e.getMessage());
    }

    return hasResult;
  }

  /**
   * If several rows share the code, the first row the query returns is used. The result is null
   * when no row matches, when the query fails, or when the stored value is null.
   */
  public static String getValueByCode(String code) {

    EmptyTableDao glSettings = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(GlobalSettings.class);
    String settingValue = null;

    try {
      List<EmptyTable> result = glSettings.getDao().queryBuilder().where().eq(CODE, code).query();
      if (result != null && result.size() > 0) {
        settingValue = ((GlobalSettings) result.get(0)).getValue();
      }
    } catch (SQLException e) {
      Logger.error("ERROR_WHEN_GET_VALUE_FROM_SETTINGS", e.getMessage());
    }

    return settingValue;
  }

  /**
   * Upserts by code: if a row already has this code, the item is updated in its place; otherwise a
   * new row is created.
   */
  public static void putSettings(GlobalSettings item) {

    EmptyTableDao glSettings = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(GlobalSettings.class);

    try {
      List<EmptyTable> result = glSettings.getDao().queryBuilder().where().eq(CODE, item.getCode()).query();
      if (result != null && result.size() > 0) {
        // Copying the existing key into the item makes update target that row instead of adding a
        // duplicate; the caller's object is changed as a result.
        item._id = ((GlobalSettings) result.get(0))._id;
        glSettings.getDao().update(item);
      } else {
        glSettings.getDao().create(item);
      }
    } catch (SQLException e) {
      Logger.error("ERROR_WHEN_GET_VALUE_FROM_SETTINGS", e.getMessage());
    }

  }

  @Override
  public void validate(String tableName) throws ValidateException {
    LiteErpOrmHelper.validateAllColumnsPresence(getClass(), tableName);
  }

}
