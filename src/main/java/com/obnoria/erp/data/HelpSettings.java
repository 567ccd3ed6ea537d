/*
 * Serializable holder of whether help settings are shown, a description item and an int help text
 * key, given through the constructor.
 */
package com.obnoria.erp.data;

import java.io.Serializable;

public class HelpSettings  implements Serializable {

  private static final long serialVersionUID = 1L;

  public String descriptionItem;

  public int textKey;

  public boolean showSettings;

  public HelpSettings(boolean showSettings, String descriptionItem,
      int helpTextKey) {
    this.showSettings = showSettings;
    this.descriptionItem = descriptionItem;
    this.textKey = helpTextKey;
  }
}
