/*
 * Maps the ref_dicitionary_items table, where each value-list row carries the code of the
 * dictionary it belongs to.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.data.ValueListTable;

@DatabaseTable(tableName = "ref_dicitionary_items")
@SuppressWarnings("unused")
public class DictionaryValuesTable extends ValueListTable {
    /**
     * No-argument constructor that ORMLite needs to build objects when reading rows.
     */
    public DictionaryValuesTable() {

    }

    public DictionaryValuesTable(String dictionaryCode, String value, String presentation) {
        this.dictionaryCode = dictionaryCode;
        this.value = value;
        this.presentation = presentation;
    }

    public static final String DICTIONARY_CODE = "dictionaryCode";
    /**
     * index = true makes ORMLite create an index on this column when it creates the table.
     */
    @DatabaseField(columnName = DICTIONARY_CODE, index = true)
    protected String dictionaryCode;

    public String getDictionaryCode() {
        return dictionaryCode;
    }

    public DictionaryValuesTable setDictionaryCode(String dictionaryCode) {
        this.dictionaryCode = dictionaryCode;
        return this;
    }
}
