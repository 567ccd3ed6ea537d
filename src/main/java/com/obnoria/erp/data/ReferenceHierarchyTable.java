/*
 * Combines the ReferenceNotHierarchyTable and HierarchyTable contracts and redeclares getParent
 * and getGroup.
 */
package com.obnoria.erp.data;

public interface ReferenceHierarchyTable extends ReferenceNotHierarchyTable, HierarchyTable {

  @Override
  String getParent();

  @Override
  int getGroup();
}
