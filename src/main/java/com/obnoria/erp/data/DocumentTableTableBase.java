package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

/**
 * Base row for the lines of a document, linked to the header by doc_id.
 */
public class DocumentTableTableBase implements EmptyTable, Validatable {

    private static final long serialVersionUID = 1L;

    public static final String DOC_ID = "doc_id";
    /**
     * Held as a boxed Long so the column may be null, while the getter and setter use primitive
     * long.
     */
    @DatabaseField(index=true, uniqueCombo=true)
    protected Long doc_id;

  @DatabaseField(columnName = ID, generatedId = true)
    protected long _id;

    @Override
    public long getId() {
        return _id;
    }

    /**
     * Get the value of doc_id.
     *
     *
     * @return the value of doc_id, or 0 if it is null.
     */
    public long getDocId() {
        return doc_id == null ? 0L : doc_id;
    }

    /**
     * Set the value of doc_id.
     * @param docId the new value of doc_id.
     */
    public DocumentTableTableBase setDocId(long docId) {
        this.doc_id = docId;
        return this;
    }

  /**
   * Checks only that the columns exist in tableName, as DocumentTable does.
   */
  @Override
  public void validate(String tableName) throws ValidateException {
    LiteErpOrmHelper.validateAllColumnsPresence(getClass(), tableName);
  }

}
