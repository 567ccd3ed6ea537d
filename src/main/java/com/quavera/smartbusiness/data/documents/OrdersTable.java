/*
 * Maps orders to doc_orders, extending the item document with a payment type, a delivery value and
 * a delivery type, each held as a plain long. Payment and delivery types link to their reference
 * tables only through ReferenceRelation, with the prefixes paytape_ and deliverytype_, while
 * delivery has no relation declared.
 */
package com.quavera.smartbusiness.data.documents;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.references.DeliveryTypesTable;
import com.quavera.smartbusiness.data.references.PayTypesTable;
import com.obnoria.erp.annotations.ReferenceRelation;

@DatabaseTable(tableName = "doc_orders")
public class OrdersTable extends ItemsDocumentTable {

    private static final long serialVersionUID = 1L;
    public static final String PAY_TYPE = "pay_type";
    public static final String DELIVERY = "delivery";
    public static final String DELIVERY_TYPE = "delivery_type";
    public static final String TRADE_POINT = "trade_point";

    /**
     * A bare DatabaseField takes its column name from the field, so the column is pay_type, the
     * same text as the PAY_TYPE constant.
     */
    @DatabaseField
    @ReferenceRelation(referenceTable = PayTypesTable.class, resultColumnNamePrefix = "paytape_")
    private long pay_type;

    @DatabaseField
    private long delivery;

    @DatabaseField
    @ReferenceRelation(referenceTable = DeliveryTypesTable.class, resultColumnNamePrefix = "deliverytype_")
    private long delivery_type;

    public long getPayType() {
        return pay_type;
    }

    /**
     * Returns this typed as ItemsDocumentTable, so a chained call after it reaches only the base
     * class methods unless the result is cast back.
     */
    public ItemsDocumentTable setPayType(long paytype) {
        this.pay_type = paytype;
        return this;
    }

    public long getDelivery() {
        return delivery;
    }

    public ItemsDocumentTable setDelivery(long delivery) {
        this.delivery = delivery;
        return this;
    }

    public long getDeliveryType() {
        return delivery_type;
    }

    public ItemsDocumentTable setDeliveryType(long deliverytype) {
        this.delivery_type = deliverytype;
        return this;
    }

}
