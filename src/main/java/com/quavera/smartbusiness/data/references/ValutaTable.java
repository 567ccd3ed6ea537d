/*
 * Maps the ref_valutas table through ORMLite: each currency row has a unique code, a name and an
 * exchange rate, and UIHint and FieldValidator annotations drive its edit form. PricesTable points
 * here through FOREIGN_REFERENCE. setCode and setName return the interface type while
 * setCurrencyRate returns ValutaTable, so what a chain can call depends on which setter comes
 * first.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.annotations.FieldValidator;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.EmptyTableImpl;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;

@DatabaseTable(tableName = "ref_valutas")
public class ValutaTable extends EmptyTableImpl implements ReferenceNotHierarchyTable {
    /**
     * Column definition that PricesTable.baseValuta uses for its foreign key to this table.
     */
    public static final String FOREIGN_REFERENCE = "INTEGER REFERENCES ref_valutas(_id)";

    public static final String CURRENCY_RATE = "currency_rate";

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "code", unique = true)
    @UIHint(hintId = 1, hintView = "Text_Edit", caption = "column_code")
    @FieldValidator(
            fieldValidator = "RequiredStringValidator;IsCodeFieldUniqueValidator",
            errorMeaage = "validation_field_code"
    )
    public String code;

    @DatabaseField(columnName = "name")
    @UIHint(hintId = 2, hintView = "Text_Edit", caption = "column_name")
    @FieldValidator(
            fieldValidator = "NotEqualstoValidationParamValidator",
            validatorParam = ".",
            errorMeaage = "validation_field_price_name_required"
    )
    public String name;

    /**
     * Boxed Double, so a row without a rate reads back as null, and a caller that unboxes it to
     * double gets a NullPointerException.
     */
    @UIHint(hintId = 3, hintView = "DoubleText_Edit", caption = "valuta_rate")
    @DatabaseField(columnName = CURRENCY_RATE)
    public Double currency_rate;


    public ValutaTable() {
    }

    /**
     * Id handling lives in EmptyTableImpl, since this class declares no id field of its own.
     */
    public ValutaTable(long id) {
        super(id);
    }

    public Double getCurrencyRate() {
        return currency_rate;
    }

    public ValutaTable setCurrencyRate(Double currency_rate) {
        this.currency_rate = currency_rate;

        return this;
    }

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public ReferenceNotHierarchyTable setCode(String code) {
        this.code = code;
        return this;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public ReferenceNotHierarchyTable setName(String name) {
        this.name = name;
        return this;
    }
}
