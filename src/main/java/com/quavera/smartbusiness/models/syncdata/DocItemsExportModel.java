/*
 * Builds an XML export of unsynced documents and their line items from one flat joined cursor.
 * getExportSQLTemplate produces a query whose columns hold the document fields, a doc_separator
 * column, then the item fields. initializeDateFromCursor records the separator position and the
 * column count. generateRows then walks the cursor, folding consecutive rows with the same
 * document _id into one row element with nested item elements. Along the way it sets
 * firstExportedId and lastExportedId for the base class.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.database.Cursor;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.MetadataBase;

import org.w3c.dom.Element;

public class DocItemsExportModel extends SbSyncBaseExportModel {

    /**
     * Total number of cursor columns; item fields run from just past the separator up to this
     * index, exclusive.
     */
    protected int exportCursorColumnsCount;
    /**
     * Position of the doc_separator column; document fields occupy indexes 0 up to, but not
     * including, it.
     */
    protected int exportCursorOrderEndIndex;


    public DocItemsExportModel(MetadataBase metaDataModel) {
        super(metaDataModel);

    }

    @Override
    protected Document getMetaData() {
        return (Document) metaData;
    }

    @Override
    public String getExportSQLTemplate() {

        // Keeps only documents whose sync_status is 0 or NULL; the table name comes from the
        // document metadata's table class.
        String whereStatemant = " WHERE {doc_tbl}.[{export_field}] = 0 or {doc_tbl}.[{export_field}] is null "
                .replace("{export_field}", "sync_status")
                .replace("{doc_tbl}",LiteErpOrmHelper.getTableName(getMetaData().getTableClass()));

        String ordersSql = super.getExportSQLTemplate() + whereStatemant;
        String sqlTemplate = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_export_items_docs);
        Class<? extends EmptyTable> itemsClass = getMetaData().getSubTable("items").getTableClass();

        // The raw template receives the base query plus this filter as {doc_tbl_sql}, and a
        // parenthesized subquery over the "items" sub-table as {items_tbl}.
        return sqlTemplate
                .replace("{doc_tbl_sql}", ordersSql)
                .replace("{items_tbl}", "(" + ReferenceRelationSqlManager.GetSqlByTableclass(itemsClass,null,null) + ")");

    }


    protected void initializeExportedCursorData(Cursor cursor){
        exportCursorOrderEndIndex = cursor.getColumnIndex("doc_separator");
        exportCursorColumnsCount = cursor.getColumnCount();

        // _id is searched only within the document range, so the document key is read rather than
        // a same-named column past the separator; the cursor must already sit on a row.
        int docOrderIdIdx = CursorMatematicHelper.getColumnIndexFromRange(cursor,"_id",0,exportCursorOrderEndIndex);
        firstExportedId = cursor.getLong(docOrderIdIdx);


    }

    @Override
    protected void initializeDateFromCursor(Cursor exportCursor){
        super.initializeDateFromCursor(exportCursor);
        initializeExportedCursorData(exportCursor);
    }

    @Override
    protected void generateRows(org.w3c.dom.Document doc,Element root, Cursor exportCursor, int maxRows){

        Element rows = doc.createElement("rows");

        int i = 0;

        int docOrderIdIdx = CursorMatematicHelper.getColumnIndexFromRange(exportCursor,"_id",0,exportCursorOrderEndIndex);


        lastExportedId = exportCursor.getLong(docOrderIdIdx);
        while (!exportCursor.isAfterLast()) {

            Element row = doc.createElement("row");
            Element items = doc.createElement("items");
            // document columns come before the separator, item columns after it
            generateFieldsFromCursor(row,exportCursor,0,exportCursorOrderEndIndex);

           docOrderIdIdx =  CursorMatematicHelper.getColumnIndexFromRange(exportCursor,"_id",0,exportCursorOrderEndIndex);
           long docOrderId = exportCursor.getLong(docOrderIdIdx);

           // Consecutive rows sharing a document _id become items of one document, so the query
           // must return each document's rows next to each other. When move(1) fails at the end,
           // the cursor is past the last row and the outer isAfterLast check ends the walk.
           while (docOrderId == exportCursor.getLong(docOrderIdIdx)) {
               Element item = doc.createElement("item");
               generateFieldsFromCursor(item, exportCursor, exportCursorOrderEndIndex + 1, exportCursorColumnsCount);
               items.appendChild(item);
               i++;
               if(!exportCursor.move(1))
                   break;
           }
            row.appendChild(items);

            rows.appendChild(row);
           lastExportedId = docOrderId;
            // i counts items and documents, and the limit is checked only after a whole document,
            // so none is split: with maxRows 5, a document of 3 items brings i to 4, a following
            // one of 2 items brings it to 7, and the loop stops.
            i++;
            if (i > maxRows)
                break;
        }
        root.appendChild(rows);

    }


    /**
     * Writes each column in [fromRange, toRange) as a field element named after the column, with
     * its value in a CDATA section; values that Utils.isNullOrEmpty accepts become an empty
     * section.
     */
    protected void generateFieldsFromCursor(Element fieldsContainer,Cursor cursor,int fromRange, int toRange){

        for (int j = fromRange; j < toRange; j++) {
            String column = cursor.getColumnName(j);
            Element element = doc.createElement("field");
            element.setAttribute("name", column);
            String value = cursor.getString(j);
            element.appendChild(doc.createCDATASection(Utils.isNullOrEmpty(value) ? "" : value));
            fieldsContainer.appendChild(element);

        }

    }



}
