/*
 * Maps the ref_counterparts table through ORMLite. The class extends the non-hierarchical base yet
 * implements ReferenceHierarchyTable itself, keeping its own parent and group columns. Besides
 * address, phone and email, it links to a price category through a foreign PricesTable, which
 * getCatprice and setCatprice expose as a plain id. validate checks the table against the class's
 * columns, and getDefaultColumnSettings supplies the initial list layout.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.Initiated;
import com.obnoria.erp.data.ReferenceHierarchyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTableImpl;
import com.obnoria.erp.data.Validatable;
import com.obnoria.erp.data.ValidateException;
import com.obnoria.erp.helpers.LiteErpOrmHelper;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "ref_counterparts")
@SuppressWarnings("unused")
public class CounterpartsTable extends ReferenceNotHierarchyTableImpl implements ReferenceHierarchyTable, Validatable, Initiated {
    public static final String FOREIGN_REFERENCE = "INTEGER REFERENCES ref_counterparts(_id)";

    private static final long serialVersionUID = 1L;

	//поддержка иерархии
    @DatabaseField(columnName = "parent")
    @UIHint(hintView = "com.quavera.smartbusiness.hints.ReferenceHierarhyParent_DropDown", caption = "group_dot", defaultValue = "", hintId = 2)
    public String parent;

    @Override
    public String getParent() {
        return parent;
    }

    @Override
    public ReferenceHierarchyTable setParent(String parent) {
        this.parent = parent;
        return this;
    }

    /**
     * The database default is 0, so a row inserted without a value reads back group 0.
     */
    @DatabaseField(columnName = "group", defaultValue = "0")
    @UIHint(caption = "column_group", hintId = 100, defaultValue = "0", canDisplayCaption = true, hintView = "IntCheck_Box")
    public int group;

    @Override
    public int getGroup() {
        return group;
    }

    public ReferenceHierarchyTable setGroup(int group) {
        this.group = group;
        return this;
    }

    //проверка наличия всех колонок в таблице
    @Override
    public void validate(String tableName) throws ValidateException {
        // Passes the runtime class rather than CounterpartsTable.class, so for a subclass the
        // helper inspects that subclass.
        LiteErpOrmHelper.validateAllColumnsPresence(this.getClass(), tableName);
    }

    public static final String Address = "address";
    @DatabaseField(columnName = Address)
    @UIHint(hintId = 5, hintView = "Text_Edit", caption = "address_dot")
    public String address;

    public Long getCatprice() {
        // Returns 0 when no category is linked, otherwise the id held by the linked PricesTable,
        // so callers get a number instead of null.
        return catprice == null ? 0L : catprice.getId();
    }

    public Boolean showAddressInInvoicePrintDoc() {
        // A null column counts as shown, matching the form default "1". Any positive value shows
        // the address; 0 or a negative value hides it.
        return show_address_in_invoice == null || show_address_in_invoice > 0;
    }

    public void showAddressInInvoice(Boolean show_address_in_invoice) {
        // Stores true as 1 and false as 0, the encoding that showAddressInInvoicePrintDoc reads
        // back.
        this.show_address_in_invoice = show_address_in_invoice ? 1 : 0;
    }

    public void setCatprice(Long categoryId) {
        // With no linked category, a placeholder PricesTable is created holding only the id, which
        // is enough for ORMLite to write the foreign key. An object that is already linked has its
        // id overwritten in place.
        if(catprice == null) {
            catprice = new PricesTable();
        }
        catprice.setId(categoryId);
    }

    public static final String CAT_PRICE_OLD = "catprice";
    public static final String CAT_PRICE = "catprice";
    /**
     * ORMLite stores only the PricesTable id in this column; foreignAutoRefresh makes it load the
     * referenced ref_prices row whenever a counterpart is read.
     */
    @DatabaseField(columnName = CAT_PRICE, foreign = true, columnDefinition = "INTEGER REFERENCES ref_prices(_id)", foreignAutoRefresh = true)
    @UIHint(hintView = "com.quavera.smartbusiness.hints.CategoriesPricesDropDown", caption = "cat_prices_by_default", hintId = 7)
    @ReferenceRelation(referenceTable = PricesTable.class, resultColumnNamePrefix = "catprice_")
    public PricesTable catprice;


    public static final String EMAIL = "email";
    @DatabaseField(columnName = EMAIL)
    @UIHint(hintId = 8, hintView = "Text_Edit", caption = "email")
    public String email;

    public static final String PHONE = "phone";
    @DatabaseField(columnName = PHONE)
    @UIHint(hintId = 7, hintView = "Text_Edit", caption = "phones")
    public String phone;

    public static final String SHOW_ADDRESS_IN_INVOICE_DOC = "show_address_in_invoice";
    @DatabaseField(columnName = SHOW_ADDRESS_IN_INVOICE_DOC)
    @UIHint(canDisplayCaption = true, hintId = 6, hintView = "IntCheck_Box", caption = "show_address_in_invoice", defaultValue = "1")
    public Integer show_address_in_invoice;

    @Override
    public void firstInitialization() {
    }

    /**
     * order++ passes the current value and then increments, so _id gets 0, code 1, name 2 and so
     * on up to color at 7. cw is reassigned before each entry and passed as the fourth argument.
     */
    public static List<ColumnSettings> getDefaultColumnSettings() {
        List<ColumnSettings> result = new ArrayList<>();
        // Reads the table name through the helper instead of repeating the string from the
        // annotation.
        String table = LiteErpOrmHelper.getTableName(CounterpartsTable.class);
        String layout = "ref_counterparts";
        int order = 0;
        int cw = 20;
        result.add(new ColumnSettings(table, layout, "_id", cw, false, false, order++, 0, 1));
        cw = 50;
        result.add(new ColumnSettings(table, layout, "code", cw, true, false, order++, 0, 0));
        cw = 200;
        result.add(new ColumnSettings(table, layout, "name", cw, true, false, order++, 0, 0, true, false));
        cw = 20;
        result.add(new ColumnSettings(table, layout, "parent", cw, false, false, order++, 0, 0));
        cw = 5;
        result.add(new ColumnSettings(table, layout, "group", cw, false, false, order++, 0, 1));
		cw = 60;
        result.add(new ColumnSettings(table, layout, "rest", cw, true, false, order++, 0, 2));
        cw = 80;
        result.add(new ColumnSettings(table, layout, "catprice", cw, true, false, order++, 0, 0));
        cw = 50;
        result.add(new ColumnSettings(table, layout, "color", cw, false, false, order++, 0, 1));
        return result;
    }

}
