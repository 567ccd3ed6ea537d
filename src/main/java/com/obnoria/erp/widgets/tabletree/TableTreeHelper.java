/*
 * Declares an empty helper class with no fields or methods.
 */
package com.obnoria.erp.widgets.tabletree;

public class TableTreeHelper {
}
