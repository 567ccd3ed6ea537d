/*
 * Records, in ref_counterpart_last_item_prices, the last price of an item for a given customer,
 * linking to both rows through foreign ids. The second constructor builds such a row from bare
 * ids.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.data.EmptyTable;

@DatabaseTable(tableName = "ref_counterpart_last_item_prices")
public class LastItemCustomerPrice implements EmptyTable {
    public static final String CUSTOMER_ID = "customer_id";
    public static final String ITEM_ID = "item_id";

    /**
     * ORMLite assigns this on create; until then it is 0, which is what getId returns.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    protected long _id;

    /**
     * With a columnDefinition ORMLite writes the column as given and leaves unique out, so the
     * table takes one row per customer-item pair, which setItemPriceForCustomer keeps single.
     */
    @DatabaseField(columnName = CUSTOMER_ID, foreign = true, columnDefinition = CounterpartsTable.FOREIGN_REFERENCE, unique = true, foreignAutoRefresh = true)
    private CounterpartsTable customer;

    /**
     * Stored as the item's _id; foreignAutoRefresh loads the full ItemsTable row whenever this
     * record is read.
     */
    @DatabaseField(columnName = ITEM_ID, foreign = true, columnDefinition = ItemsTable.FOREIGN_REFERENCE, unique = true, foreignAutoRefresh = true)
    private ItemsTable item;

    @DatabaseField
    private Double price;

    /**
     * No-argument constructor that ORMLite uses to build objects when reading rows.
     */
    public LastItemCustomerPrice() {}

    public LastItemCustomerPrice(long customerId, long itemId, Double price) {
        // Placeholders carrying only an id are enough for ORMLite to write the foreign key
        // columns; the result of setId is cast back to the concrete type.
        customer = (CounterpartsTable) new CounterpartsTable().setId(customerId);
        item = (ItemsTable) new ItemsTable().setId(itemId);
        this.price = price;
    }

    public CounterpartsTable getCustomer() {
        return customer;
    }

    public void setCustomer(CounterpartsTable customer) {
        this.customer = customer;
    }

    public ItemsTable getItem() {
        return item;
    }

    public void setItem(ItemsTable item) {
        this.item = item;
    }

    public Double getPrice() {
        return price;
    }

    public LastItemCustomerPrice setPrice(Double price) {
        this.price = price;
        return this;
    }

    @Override
    public long getId() {
        return _id;
    }
}
