package com.obnoria.erp.data;

import java.io.Serializable;

/**
 * Base interface for all tables in core.
 */
public interface EmptyTable extends Serializable {

    /**
     * Constant columnName for field {@link #getId() id}
     */
    public static final String ID = "_id";

    /**
     * Get system in database id;
     * @return system in database id;
     */
    public long getId();
}
