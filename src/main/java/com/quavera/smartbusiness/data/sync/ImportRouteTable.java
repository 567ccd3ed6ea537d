/*
 * Maps imported routes onto doc_import_routes, reusing every field of RouteTable.
 */
package com.quavera.smartbusiness.data.sync;

import com.j256.ormlite.table.DatabaseTable;
import com.quavera.smartbusiness.data.documents.RouteTable;

@DatabaseTable(tableName = "doc_import_routes")
public class ImportRouteTable extends RouteTable {

}
