/*
 * Maps imported counterparts to ref_import_counterparts on top of the hierarchical reference base.
 * It adds phone, email, address and a default price category, and each of these carries a UI hint
 * for editing.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.Initiated;
import com.obnoria.erp.data.ReferenceHierarchyTableImpl;

@DatabaseTable(tableName = "ref_import_counterparts")
public class ImportCounterpartsTable extends ReferenceHierarchyTableImpl implements Initiated {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName="phone")
    @UIHint(hintId = 6, hintView = "Text_Edit", caption="phones")
    public String phone;

    @DatabaseField(columnName="email")
    @UIHint(hintId = 6, hintView = "Text_Edit", caption="email")
    public String email;

    public static final String PHONE = "phone"; 
    public static final String EMAIL = "email";

    @DatabaseField(columnName="address")
    @UIHint(hintId = 5, hintView = "Text_Edit", caption="address_dot")
    public String address;
    public static final String ADDRESS = "address";

    /**
     * Holds a price category id linked to PricesTable, with joined columns prefixed catprice_; the
     * hint names the dropdown class used to edit it.
     */
    @DatabaseField(columnName = "catprice")
    @ReferenceRelation(referenceTable = PricesTable.class, resultColumnNamePrefix = "catprice_")
    @UIHint(hintId = 7, hintView = "com.quavera.smartbusiness.hints.CategoriesPricesDropDown", caption = "cat_prices_by_default")
    public Long catprice;
    public static final String CAT_PRICE_OLD = "catprice";
    public static final String CAT_PRICE = "catprice";

    @Override
    public void firstInitialization() {

    }

    /**
     * Falls back to 1 while no category is stored. The conditional yields a long that is boxed
     * back to Long, so a null field returns 1L and a stored 3 returns 3.
     */
    public Long getCatprice() {
        return catprice == null ? 1 : catprice;
    }

    public void setCatprice(Long catprice) {
        this.catprice = catprice;
    }

}
