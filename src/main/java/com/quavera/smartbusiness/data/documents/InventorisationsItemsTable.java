package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.DocumentTableTableBase;

/**
 * Inventory lines: per item, the book rest against the counted quantity, with the shortage and
 * overflow between them.
 */
@DatabaseTable(tableName = "doc_inventorisations_items")
public class InventorisationsItemsTable extends DocumentTableTableBase {
    public final static String ITEM_ID = "item_id";

    /**
     * uniqueCombo is meant to pair with the owning document column in the base class so an item
     * appears once per inventory.
     */
    @DatabaseField(columnName = ITEM_ID, uniqueCombo = true, index = true)
    @ReferenceRelation(referenceTable = ItemsTable.class, resultColumnNamePrefix = "item_")
    private long item_id;

    @DatabaseField
    public Double itemsRestSum;		//Опред., итог остат. $
    @DatabaseField
    public Double itemsRestCount;   	//Опред., итог остат. шт.
    @DatabaseField
    public Double itemsInventoryCount;//Опред., итог инвент. шт.
    @DatabaseField
    public Double itemsInventorySum;  //Опред., итог инвент. $
    @DatabaseField
    public Double itemsShortageCount; //Итог недостач шт.
    @DatabaseField
    public Double itemsShortageSum;   //Итог недостач $
    @DatabaseField
    public Double itemsOverFlowCount; //Итог излишков шт.
    @DatabaseField
    public Double itemsOverFlowSum;   //Итог излишков $
}
