package com.obnoria.erp.managers;

import android.content.Context;
import android.content.res.Configuration;

import com.obnoria.erp.data.ValueListTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizeManager {

  public static final String EN_LOCALE = "en_US";
  /**
   * Russian is stored as an empty locale code, and it is the fallback for codes not in the list.
   */
  public static final String RU_LOCALE = "";

  private List<ValueListTable> localization = new ArrayList<ValueListTable>();

  public LocalizeManager() {
    localization.add(new ValueListTable(RU_LOCALE, "Russian"));
    localization.add(new ValueListTable(EN_LOCALE, "English"));
  }

  public List<ValueListTable> getAllLocalizations() {
    return localization;
  }

  public void localizeApp(Context context) {

  }

  protected void setCurrentLocale(Context context, String localeCode) {
    String localeCodeToSet = localeCode;
    // Codes not in the list fall back to Russian.
    localeCodeToSet = checkIfSystemHaseLocalization(localeCode) ? localeCodeToSet : RU_LOCALE;
    Locale currentLocale = new Locale(localeCodeToSet);
    // Configuration is changed only when the locale differs, which avoids needless resource
    // reloads.
    if (!Locale.getDefault().equals(currentLocale)) {
      Locale.setDefault(currentLocale);
      Configuration config = new Configuration();
      config.locale = currentLocale;
      context.getApplicationContext().getResources()
          .updateConfiguration(config, null);
    }
  }

  private boolean checkIfSystemHaseLocalization(String localeCodeToCheck) {
    for (ValueListTable item : localization) {
      if (item.getValue().equals(localeCodeToCheck)) {
        return true;
      }
    }
    return false;
  }
}
