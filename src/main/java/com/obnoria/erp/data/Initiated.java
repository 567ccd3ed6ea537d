/*
 * Declares one no-argument hook, firstInitialization, for implementers to provide.
 */
package com.obnoria.erp.data;

public interface Initiated {
  void firstInitialization();

}
