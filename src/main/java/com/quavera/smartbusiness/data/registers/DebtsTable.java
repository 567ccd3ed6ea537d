/*
 * Maps the reg_debts register through ORMLite: each row pairs a counterpart, marked as a
 * DIMENSION, with a sum, marked as a RESOURCE. The RegisterField annotations tell RegisterTable
 * handling which column is a dimension and which is a resource.
 */
package com.quavera.smartbusiness.data.registers;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.annotations.RegisterField;
import com.obnoria.erp.data.RegisterTable;

@DatabaseTable(tableName = "reg_debts")
public class DebtsTable  extends RegisterTable {
    public static final String COUNTERPART_ID = "counterpart_id";
    public static final String SUM = "sum";
    private static final long serialVersionUID = 1L;

    /**
     * Required and indexed. Without foreignAutoRefresh, ORMLite fills only the id of a loaded
     * counterpart, so its other fields stay unset until it is refreshed.
     */
    @DatabaseField(columnName = COUNTERPART_ID, canBeNull = false, columnDefinition = "INTEGER REFERENCES ref_counterparts(_id)", foreign = true, index = true)
    @RegisterField(fieldType = RegisterField.FieldTypes.DIMENSION)
    @ReferenceRelation(referenceTable = CounterpartsTable.class, resultColumnNamePrefix = "counterpart_")
    private CounterpartsTable counterpart;

    /**
     * Primitive double, so an unset sum is 0.0 and never null.
     */
    @DatabaseField(columnName = SUM)
    @RegisterField(fieldType = RegisterField.FieldTypes.RESOURCE)
    private double sum;

    public CounterpartsTable getCounterpart() {
        return counterpart;
    }

    public void setCounterpart(CounterpartsTable counterpart) {
        this.counterpart = counterpart;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }
}
