package com.obnoria.erp.data;

/**
 * A table whose rows are identified by a string code held in the "code" column.
 */
public interface CodeTable extends EmptyTable {
  public static final String CODE = "code";

  /**
   * Get code of Table instance.
   * @return table code as string.
   */
  String getCode();

  /**
   * Set table code for instance.
   * @param code as string.
   */
  CodeTable setCode(String code);
}
