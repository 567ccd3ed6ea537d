/*
 * Maps imported orders to doc_import_orders, adding pay type, delivery and delivery type as long
 * columns to the imported document fields. The setters here return the parent type
 * ImportItemsDocumentTable, so a chain continuing after one of them reaches only the inherited
 * setters.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.helpers.Utils;

@DatabaseTable(tableName = "doc_import_orders")
public class ImportOrdersTable extends ImportItemsDocumentTable {
    public static final String PAY_TYPE = "pay_type";
    public static final String DELIVERY_TYPE = "delivery_type";
    public static final String DELIVERY = "delivery";
    public static final String TRADE_POINT = "trade_point";

    /**
     * Stored as a primitive long, so an unset value is saved as 0; the same holds for delivery and
     * delivery_type.
     */
    @DatabaseField
    private long pay_type;

    public long getPayType() {
        return pay_type;
    }

    public ImportItemsDocumentTable setPayType(long paytype) {
        this.pay_type = paytype;
        return this;
    }

    @DatabaseField
    private long delivery;

    public long getDelivery() {
        return delivery;
    }

    public ImportItemsDocumentTable setDelivery(long delivery) {
        this.delivery = delivery;
        return this;
    }

    /**
     * Text form of setDelivery, storing 0 when Utils.tryParseLong yields null; for example, "2"
     * stores 2.
     */
    public ImportItemsDocumentTable setDelivery(String data) {
        Long _data = Utils.tryParseLong(data);
        delivery = _data == null ? 0 : _data;
        return this;
    }

    @DatabaseField
    private long delivery_type;

    public long getDeliveryType() {
        return delivery_type;
    }

    public ImportItemsDocumentTable setDeliveryType(long deliverytype) {
        this.delivery_type = deliverytype;
        return this;
    }

}
