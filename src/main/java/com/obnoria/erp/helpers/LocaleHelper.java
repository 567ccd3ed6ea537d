/*
 * Parses decimal text that may use either a comma or a dot as the decimal separator, choosing the
 * NumberFormat locale by whether a comma is present.
 */
package com.obnoria.erp.helpers;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class LocaleHelper {
  /**
   * Returns 0 after logging a warning when the text cannot be parsed, so callers see a failure and
   * a real 0 the same way.
   */
  public static double parseDouble(String value) {
    double result = 0;
    try {
      result = parseDoubleOrThrow(value);
    }
    catch (ParseException e) {
      Logger.warning("Error parsing double: " + value + ". " + e.getMessage());
    }
    return result;
  }
  
  public static double parseDoubleOrThrow(String value) throws ParseException {
    double result = 0;
    // value must not be null; a dot-only string such as "2.75" goes to the English format and
    // gives 2.75.
    if (value.indexOf(',') >= 0) {
      //For locale with , as separator
      result = NumberFormat.getInstance().parse(value).doubleValue();
    } else {
      //Otherwise parse with . as decimal separator
      result = NumberFormat.getInstance(Locale.ENGLISH).parse(value).doubleValue();
    }
    return result;
  }
}
