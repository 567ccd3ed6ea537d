package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * A document line that adds a code. The code is part of a unique combination with doc_id.
 */
public class DocumentTableTable extends DocumentTableTableBase {

    private static final long serialVersionUID = 1L;

  /**
   * uniqueCombo together with doc_id means a code may appear only once per document.
   */
  @DatabaseField(index=true, uniqueCombo=true, columnName="code")
    private String code;

    /**
     * Get the value of code.
     *
     *
     * @return the value of code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Set the value of code.
     * @param code the new value of code.
     */
    public DocumentTableTable setCode(String code) {
        this.code = code;
        return this;
    }

}
