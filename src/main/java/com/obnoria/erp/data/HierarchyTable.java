package com.obnoria.erp.data;

/**
 * Base interface for all hierarchy tables in core.
 */
public interface HierarchyTable extends CodeTable {
  /**
   * Column names for the group flag and the parent code.
   */
  static public final String GROUP = "group";
  /**
   * Constant columnName for field group
   */
  static public final String GROUP_FOR_INDEX = "group";
  // "group" is an SQL keyword, so raw where clauses need it quoted
  static public final String GROUP_FOR_WHERE_RAW = '"' + GROUP + '"';
  /**
   * Holds the code of the parent group element, not its _id.
   */
  static public final String PARENT = "parent";

  /**
   * Get is element is group.
   * @return group flag of this element;
   */
  int getGroup();

  /**
   * Get code of parent element.
   * @return code of element which contains group in which this element stored;
   */
  String getParent();

  /**
   * Returns the table so that calls can be chained.
   */
  public HierarchyTable setParent(String parent);
}
