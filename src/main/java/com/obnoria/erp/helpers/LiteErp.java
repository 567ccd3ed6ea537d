/*
 * Static shortcuts to application-wide objects held by LiteERPActivity, so helpers can reach the
 * environment, configuration, managers, settings, session and database helper without a context.
 * Each accessor reads through the activity's static getters on every call, so they only work once
 * those are set up.
 */
package com.obnoria.erp.helpers;

import android.widget.Toast;

import com.obnoria.erp.Environment;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.Session;
import com.obnoria.erp.configuration.Configuration;
import com.obnoria.erp.data.ApplicationSettings;
import com.obnoria.erp.managers.MetadataManager;
import com.obnoria.erp.managers.OrmManager;

public class LiteErp {

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  public static Environment getEnvironment() {
    return LiteERPActivity.getEnvironment();
  }

  public static Configuration getConfiguration() {
    return LiteERPActivity.getConfiguration();
  }

  public static MetadataManager getMetadataManager() {
    return LiteERPActivity.getConfiguration().getMetadataManager();
  }

  @Deprecated
  public static String getLocaleString(int messageKey) {
    return getEnvironment().getLocaleMessage(messageKey);
  }

  public static ApplicationSettings getApplicationSettings() {
    return LiteERPActivity.getActivity().getApplicationSettings();
  }

  public static Session getSession() {
    return getEnvironment().getSession();
  }

  public static LiteErpOrmHelper getDbHelper() {
    return LiteERPActivity.getActivity().getDbHelper();
  }

  /**
   * Posts to the activity's handler so the toast is created on that handler's thread, which lets
   * callers on other threads show messages; the toast appears when the post runs, not before this
   * returns.
   */
  public static void showToast(String text, int duration) {
    LiteERPActivity.getActivity().getHandler().post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(LiteERPActivity.getActivity().getApplicationContext(), text, duration).show();
      }
    });
  }

  public static OrmManager getOrmManager() {
    return getConfiguration().getOrmManager();
  }

}
