/*
 * Keeps the list of languages the app offers and applies the one stored in the localization
 * settings to the default Locale and to the application's resources. localizeApp reads the stored
 * language code. setCurrentLocale maps any code not in the list to the Russian entry before
 * switching.
 */
package com.obnoria.erp.managers;

import android.content.Context;
import android.content.res.Configuration;

import com.obnoria.erp.configuration.Keys;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.settings.LocaleSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizeManager {

  public static final String EN_LOCALE = "en_US";
  public static final String RU_LOCALE = "";

  private List<ValueListTable> localization = new ArrayList<ValueListTable>();

  /**
   * getAllLocalizations returns entries in this order, each pairing a locale code with a display
   * name.
   */
  public LocalizeManager() {
    localization.add(new ValueListTable(RU_LOCALE, "Russian"));
    localization.add(new ValueListTable(EN_LOCALE, "English"));
  }

  public List<ValueListTable> getAllLocalizations() {
    return localization;
  }

  /**
   * Applies the language stored by LocaleSettings. Without a stored choice no language was chosen,
   * and the system's choice of resources stands.
   */
  public void localizeApp(Context context) {
    SettingsManager settingsManager = LiteErp.getConfiguration().getSettingsManager();
    if (settingsManager.getSettingsModel().getSettingsByKey(Keys.SettingsKeys.LOCALIZATION_SETTINS) == null) {
      return;
    }
    LocaleSettings settings = settingsManager.getSettingsInstance(Keys.SettingsKeys.LOCALIZATION_SETTINS);
    setCurrentLocale(context, settings.getDefaultLanguage());
  }

  protected void setCurrentLocale(Context context, String localeCode) {
    String localeCodeToSet = localeCode;
    // An unknown code, for example "de_DE", is replaced by RU_LOCALE rather than used as given.
    localeCodeToSet = checkIfSystemHaseLocalization(localeCode) ? localeCodeToSet : RU_LOCALE;
    // A code such as "en_US" holds the language and the country.
    String[] localeParts = localeCodeToSet.split("_");
    Locale currentLocale = localeParts.length > 1 ? new Locale(localeParts[0], localeParts[1]) : new Locale(localeCodeToSet);
    // The default locale and the resource configuration change only when the target differs, so
    // repeated calls with the same language do no work.
    if (!Locale.getDefault().equals(currentLocale)) {
      Locale.setDefault(currentLocale);
      Configuration config = new Configuration();
      config.locale = currentLocale;
      context.getApplicationContext().getResources()
          .updateConfiguration(config, null);
    }
  }

  /**
   * Codes are compared with exact, case-sensitive equality, so "en_us" does not match "en_US".
   */
  private boolean checkIfSystemHaseLocalization(String localeCodeToCheck) {
    for (ValueListTable item : localization) {
      if (item.getValue().equals(localeCodeToCheck)) {
        return true;
      }
    }
    return false;
  }
}
