/*
 * Maps ref_pay_types through ORMLite, adding no columns to those the non-hierarchical base class
 * declares.
 */
package com.quavera.smartbusiness.data.references;

import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTableImpl;

@DatabaseTable(tableName = "ref_pay_types")
@SuppressWarnings("unused")
public class PayTypesTable extends ReferenceNotHierarchyTableImpl {
    private static final long serialVersionUID = 1L;
}
