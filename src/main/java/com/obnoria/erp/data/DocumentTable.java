package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

/**
 * Base row for document headers: a number, a timestamp held as a long, and a generated _id.
 */
public class DocumentTable implements EmptyTable, Validatable {

    private static final long serialVersionUID = 1L;

    public static final String NUMBER = "number";
    @DatabaseField
    protected String number;

    public static final String DATE_TIME = "date_time";
    /**
     * Stored as a plain long. No unit or conversion is applied here.
     */
    @DatabaseField
    protected long date_time;


  @DatabaseField(columnName = ID, generatedId = true)
    protected long _id;

    @Override
    public long getId() {
        return _id;
    }

    /**
     * Get the value of number.
     *
     *
     * @return the value of number.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Set the value of number.
     * @param number the new value of number.
     */
    public DocumentTable setNumber(String number) {
        this.number = number;
        return this;
    }

    /**
     * Get the value of date_time.
     *
     *
     * @return the value of date_time.
     */
    public long getDateTime() {
        return date_time;
    }

    /**
     * Set the value of date_time.
     * @param date the new value of date_time.
     */
    public DocumentTable setDateTime(long date) {
        this.date_time = date;
        return this;
    }

  /**
   * Validation only checks that every mapped column of this class exists in the named table. It
   * does not check the field values.
   */
  @Override
  public void validate(String tableName) throws ValidateException {
    LiteErpOrmHelper.validateAllColumnsPresence(getClass(), tableName);
  }

}
