/*
 * Serializable map of settings keyed by string, holding values of any type.
 */
package com.obnoria.erp.data;

import java.io.Serializable;
import java.util.HashMap;

public class ApplicationSettings implements Serializable {

  private static final long serialVersionUID = 1L;

  private HashMap<String, Object> settings;

  public ApplicationSettings() {
    settings = new HashMap<String, Object>();
  }

  public void put(String key, Object value) {
    settings.put(key, value);
  }

  /**
   * Returns null for an absent key and throws ClassCastException if the stored value is not an
   * Integer.
   */
  public Integer getInt(String key) {
    return (Integer) settings.get(key);
  }

}
