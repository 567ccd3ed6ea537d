/*
 * Checked exception carrying a detail message; callers must catch or declare it.
 */
package com.obnoria.erp.data;

public class DemoEndException extends Exception {
  private static final long serialVersionUID = 1L;
  public DemoEndException(String detailMessage) {
    super(detailMessage);
  }
}
