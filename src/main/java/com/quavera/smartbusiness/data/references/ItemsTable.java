/*
 * Maps the ref_items table through ORMLite. Like the counterpart table, it adds its own parent and
 * group columns to a non-hierarchical base in order to implement ReferenceHierarchyTable. Items
 * carry description, packaging, bar code and image URL columns, plus a prices array held only in
 * memory. validate requires a fixed subset of columns. Two static methods build default column
 * layouts, one for the plain item list and one for a multiselect list that also lists order-item
 * columns.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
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

@DatabaseTable(tableName = "ref_items")
public class ItemsTable extends ReferenceNotHierarchyTableImpl implements ReferenceHierarchyTable, Validatable,
        Initiated {
    public static final String FOREIGN_REFERENCE = "INTEGER REFERENCES ref_items(_id)";
    private static final long serialVersionUID = 1L;
    public static final String PRICE_PREFIX = "price_";

    /**
     * Matches the column name ORMLite derives from the packaging field, which has no explicit
     * columnName, so validate and the column settings can refer to it through this constant.
     */
    public static final String PACKAGING = "packaging";

    public static final String BAR_CODE = "bar_code";

    public static final String IMG_URL = "img_url";

    /**
     * No field of this class maps this column; it is used only by name in the column settings
     * lists.
     */
    public static final String REST = "rest";

    //поддержка иерархии
    @DatabaseField(columnName = "parent")
    @UIHint(
            hintView = "com.quavera.smartbusiness.hints.ReferenceHierarhyParent_DropDown",
            caption = "group_dot",
            defaultValue = "",
            hintId = 2)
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
     * The database default is 0, so a row inserted without a group reads back 0.
     */
    @DatabaseField(columnName = "group", defaultValue = "0")
    @UIHint(caption = "column_group", hintId = 100, defaultValue = "0", canDisplayCaption = true, hintView =
            "IntCheck_Box")
    public int group;

    @Override
    public int getGroup() {
        return group;
    }

    public ReferenceHierarchyTable setGroup(int group) {
        this.group = group;
        return this;
    }

    /**
     * With no columnName given, ORMLite uses the field name, so this column is "description".
     */
    @DatabaseField
    @UIHint(hintId = 6, hintView = "Text_Edit", caption = "desc")
    public String description;

    //Подаковка (ящик)
    @DatabaseField
    @UIHint(hintId = 5, hintView = "DoubleText_Edit", caption = "package_in_dialog", defaultValue = "1")
    public Double packaging;

    //Цены
    @UIHint(caption = "prices_in_dialog", hintId = 8, hintView = "com" +
            ".quavera.smartbusiness.hints.PriceValueView")
    public ItemsPricesTable[] prices;

    public ItemsPricesTable[] getPrices() {
        return prices;
    }

    public void setPrices(ItemsPricesTable[] prices) {
        this.prices = prices;
    }

    public Double getPackaging() {
        return packaging;
    }

    public ItemsTable setPackaging(Double packaging) {
        this.packaging = packaging;
        return this;
    }

    //Штрихкод
    @DatabaseField(columnName = BAR_CODE)
    @UIHint(hintId = 4, hintView = "Text_Edit", caption = "bar_code_dot")
    public String BarСode;

    /**
     * Stored under img_url whatever the field's name.
     */
    @DatabaseField(columnName = IMG_URL)
    @UIHint(hintId = 7, hintView = "Text_Edit", caption = "img_url")
    public String imgUrl;

    //проверка наличия основных колонок в таблице
    @Override
    public void validate(String tableName) throws ValidateException {
        // Requires only these seven columns by name, so description and img_url are not checked,
        // unlike the counterpart table, which passes its whole class.
        LiteErpOrmHelper.validateColumnsPresence(new String[]{"_id", "code", "name", "parent", "group", PACKAGING,
                BAR_CODE}, tableName);
    }

    @Override
    public void firstInitialization() {
    }

    /**
     * Builds the "ref_items" layout with eight entries, which order++ numbers 0 to 7. cw is reset
     * before each entry and passed as the fourth argument. Unlike the counterpart list, the _id
     * entry passes true as the sixth argument.
     */
    public static List<ColumnSettings> getDefaultColumnSettings() {
        List<ColumnSettings> result = new ArrayList<>();
        String table = LiteErpOrmHelper.getTableName(ItemsTable.class);
        String layout = "ref_items";
        int order = 0;
        int cw = 20;
        result.add(new ColumnSettings(table, layout, "_id", cw, false, true, order++, 0,
                1));
        cw = 50;
        result.add(new ColumnSettings(table, layout, "code", cw, true, false, order++, 0, 0));
        cw = 200;
        result.add(new ColumnSettings(table, layout, "name", cw, true, false, order++, 0, 0,
                true, false));
        cw = 20;
        result.add(new ColumnSettings(table, layout, "parent", cw, false, false, order++, 0, 0));
        cw = 5;
        result.add(new ColumnSettings(table, layout, "group", cw, false, false, order++, 0, 1));
        cw = 80;
        result.add(new ColumnSettings(table, layout, PACKAGING, cw, true, false, order++, 0, 2));
        cw = 70;
        result.add(new ColumnSettings(table, layout, REST, cw, true, false, order++, 0, 2));
        cw = 50;
        result.add(new ColumnSettings(table, layout, "color", cw, false, false, order++, 0, 1));
        return result;
    }

    /**
     * Builds the ref_items_multiselect layout with eleven entries numbered 0 to 10. name gets 120
     * instead of 200 as its fourth argument. Three columns prefixed doc_orders_items_ sit between
     * group and packaging, named by string only, since no field of this class maps them.
     */
    public static List<ColumnSettings> getDefaultColumnSettingsForOrderItemsReference() {
        List<ColumnSettings> result = new ArrayList<>();
        String table = LiteErpOrmHelper.getTableName(ItemsTable.class);
        String layout = "ref_items_multiselect";
        int order = 0;
        int cw = 20;
        result.add(new ColumnSettings(table, layout, "_id", cw, false, true, order++, 0,
                1));
        cw = 50;
        result.add(new ColumnSettings(table, layout, "code", cw, true, false, order++, 0, 0));
        cw = 120;
        result.add(new ColumnSettings(table, layout, "name", cw, true, false, order++, 0, 0,
                true, false));
        cw = 20;
        result.add(new ColumnSettings(table, layout, "parent", cw, false, false, order++, 0, 0));
        cw = 5;
        result.add(new ColumnSettings(table, layout, "group", cw, false, false, order++, 0, 1));
        cw = 80;
        result.add(new ColumnSettings(table, layout, "doc_orders_items_count", cw, true, false, order++, 0,
                2));
        cw = 5;
        result.add(new ColumnSettings(table, layout, "doc_orders_items__id", cw, false, false, order++, 0,
                1));
        cw = 5;
        result.add(new ColumnSettings(table, layout, "doc_orders_items_koef", cw, false, false, order++, 0,
                2));
        cw = 80;
        result.add(new ColumnSettings(table, layout, PACKAGING, cw, true, false, order++, 0,
                2));
        cw = 70;
        result.add(new ColumnSettings(table, layout, REST, cw, true, false, order++, 0, 2));
        cw = 50;
        result.add(new ColumnSettings(table, layout, "color", cw, false, false, order++, 0, 1));
        return result;
    }
}
