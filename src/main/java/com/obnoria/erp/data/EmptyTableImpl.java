/*
 * Abstract base that supplies the generated long primary key stored in the ID column. The id
 * constructor and setId let callers set the key themselves, and setId returns this for chaining.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;

public abstract class EmptyTableImpl implements EmptyTable {

    @DatabaseField(columnName = ID, generatedId = true)
    protected long _id;

    public EmptyTableImpl() {
    }

    public EmptyTableImpl(long id) {
        this._id = id;
    }

    @Override
    public long getId() {
        return _id;
    }

    public EmptyTableImpl setId(long id) {
        this._id = id;
        return this;
    }

}
