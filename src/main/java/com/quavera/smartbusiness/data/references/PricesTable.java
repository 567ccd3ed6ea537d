/*
 * Maps the ref_prices table through ORMLite, and its UIHint and FieldValidator annotations
 * describe the edit form, so one class serves both storage and editing. Each row has a generated
 * id, a unique code, a name and an optional link to a ValutaTable row, and hasBaseValuta reports
 * whether that link is set. Each setter assigns one field and returns this, so calls can be
 * chained.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.annotations.FieldValidator;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;

@DatabaseTable(tableName = "ref_prices")
public class PricesTable implements ReferenceNotHierarchyTable {
    /**
     * SQL column definition for other tables that keep a foreign key to this one, as baseValuta
     * below does with ValutaTable.FOREIGN_REFERENCE.
     */
    public static final String FOREIGN_REFERENCE = "INTEGER REFERENCES ref_prices(_id)";

    public static final String BASE_VALUTA = "base_valuta";

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    protected long _id;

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
     * Has no DatabaseField annotation, so ORMLite keeps no column for it, and hasBaseValuta looks
     * at baseValuta rather than at this flag.
     */
    @UIHint(hintId = 3, hintView = "Check_Box", caption = "column_has_base_price_in_valuta", canDisplayCaption = true)
    public boolean haseBasePrice;

    /**
     * With foreignAutoRefresh, ORMLite loads the whole ValutaTable row when a price row is read,
     * not only its id; a null value is stored as NULL.
     */
    @DatabaseField(columnName = BASE_VALUTA, columnDefinition = ValutaTable.FOREIGN_REFERENCE, foreign = true, foreignAutoRefresh = true)
    @ReferenceRelation(referenceTable = ValutaTable.class, resultColumnNamePrefix = "valuta_")
    @UIHint(hintId = 4, hintView = "ReferenceNotHierarchyItemsDropdown",
            values = "com.quavera.smartbusiness.data.references.ValutaTable",
            caption = "column_valuta", canDisplayCaption = true
    )
    public ValutaTable baseValuta;


    public PricesTable() {
    }

    /**
     * Sets only the id, which gives an object that refers to an existing row by its key.
     */
    public PricesTable(long id) {
        setId(id);
    }

    @Override
    public String getCode() {
        return this.code;
    }

    /**
     * Returns the interface type, so a chain after this call sees only ReferenceNotHierarchyTable
     * methods.
     */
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

    public Boolean hasBaseValuta() {
        return baseValuta != null;
    }

    public ValutaTable getBaseValuta() {
        return baseValuta;
    }

    public PricesTable setBaseValuta(ValutaTable valuta) {
        this.baseValuta = valuta;
        return this;
    }

    @Override
    public long getId() {
        return _id;
    }

    public PricesTable setId(long id) {
        this._id = id;
        return this;
    }
}
