/*
 * Maps imported price-list reference rows onto ref_import_prices, adding a base currency code to
 * the fields of the non-hierarchical reference base class.
 */
package com.quavera.smartbusiness.data.sync;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.ValutaTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.ReferenceNotHierarchyTableImpl;

@DatabaseTable(tableName = "ref_import_prices")
public class ImportPricesTable extends ReferenceNotHierarchyTableImpl {

    /**
     * The left join to ValutaTable's code column keeps price rows in joined results even when no
     * currency matches.
     */
    @DatabaseField(columnName = BASE_VALUTA)
    @ReferenceRelation(referenceTable = ValutaTable.class, resultColumnNamePrefix = BASE_VALUTA, resultColumns = BaseColumns._ID, idReferenceColumnName = "code", joinType = "left join",showOnlyIdWithResultPrefixName=true)
    protected String baseValuta;

    public String getBaseValuta() {
        return baseValuta;
    }

    public void setBaseValuta(String baseValuta) {
        this.baseValuta=baseValuta;
    }

    public static final String BASE_VALUTA = "base_valuta";

}
