/*
 * Builds the SQL for an items flow report: every item row, with per-document totals of counts,
 * packs and sums, plus stock rests. getSQLTemplate refills calculatedColumns with the names of the
 * computed columns as it appends them, so getCalculatedColumns reflects the last built query and
 * is null before the first build. Set orderBeginPeriod and orderEndPeriod before building, because
 * geFlowItemstSqlTemplateForDoc copies them into each per-document join. With documentForItemsFlow
 * null or empty, all three documents in allItemsFlofDocs are joined and a Profit column is added.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.ReportTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemsFlowReportModel extends ReportTableModel{

    /**
     * Metadata name of the single document to report on; null or empty selects every document in
     * allItemsFlofDocs.
     */
    private String documentForItemsFlow;

    /**
     * Null until getSQLTemplate runs, so addCalculatedColumns must not be called before it.
     */
    protected List <String> calculatedColumns;
    /**
     * Written as a decimal string into {o_begin_date} of every per-document join; left unset it is
     * 0.
     */
    public long orderBeginPeriod;
    public long orderEndPeriod;
    /**
     * Order here fixes the order of the added columns and joins; "purchase" and "sale" are also
     * looked up by name for the Profit column.
     */
    protected String[] allItemsFlofDocs = {"purchase", "sale", "order"};
    
    public ItemsFlowReportModel(Report metadata) {
        super(metadata);
    }

    public List<String> getCalculatedColumns() {
        return calculatedColumns;
    }

    public String getDocumentForItemsFlow() {
        return documentForItemsFlow;
    }

    public ItemsFlowReportModel setDocumentForItemsFlow(String documentForItemsFlow) {
        this.documentForItemsFlow = documentForItemsFlow;
        return this;
    }

    /**
     * For a table name T this adds T_count, T_pack_count and T_sum, the same aliases that
     * itemsFlowTemplate gives its columns.
     */
    protected void addCalculatedColumns(String forTable) {
        calculatedColumns.add(forTable + "_count");
        calculatedColumns.add(forTable + "_pack_count");
        calculatedColumns.add(forTable + "_sum");
    }
    
    @Override
    public String getSQLTemplate() {

        // Recreated on every build so repeated calls don't pile up duplicate column names.
        calculatedColumns = new ArrayList<String>();
        
        LiteErp.getDbHelper();
        String tblItem = LiteErpOrmHelper.getTableName(ItemsTable.class);
        StringBuilder sql = new StringBuilder("SELECT {tblItem}.*");

        Document docForflow = MetadataHelper.getDocument((Utils.isNullOrEmpty(documentForItemsFlow)) ? "order" : documentForItemsFlow);
        SubTable items = docForflow.getSubTable("items");

        // {doc_for_flow} is filled per document right away, while {tblItem} stays until the final
        // replaceTemplate; the pack count divides ordered_count by the item's packaging, and
        // missing totals become 0.
        String itemsFlowTemplate = ", ifnull(tbl_{doc_for_flow}_items.[ordered_count], 0) as [{doc_for_flow}_count], ifnull(tbl_{doc_for_flow}_items.[ordered_count], 0)/{tblItem}.[packaging] as [{doc_for_flow}_pack_count], ifnull(tbl_{doc_for_flow}_items.[order_sum],0)  as [{doc_for_flow}_sum]";

        if(!Utils.isNullOrEmpty(documentForItemsFlow)) {
            String tableName = LiteErpOrmHelper.getTableName(docForflow.getTableClass());
            String sqlFlowTemplate = itemsFlowTemplate.replace("{doc_for_flow}", tableName);
            sql.append(sqlFlowTemplate);
            addCalculatedColumns(tableName);
        } else {
            for (String flow_doc: allItemsFlofDocs) {

                Document doc = MetadataHelper.getDocument(flow_doc);
                String tableName = LiteErpOrmHelper.getTableName(doc.getTableClass());
                String sqlFlowTemplate = itemsFlowTemplate.replace("{doc_for_flow}", tableName);
                sql.append(sqlFlowTemplate);
                addCalculatedColumns(tableName);
            }
            
            String purchaseTableName = LiteErpOrmHelper.getTableName(MetadataHelper.getDocument("purchase").getTableClass());
            String salesTableName = LiteErpOrmHelper.getTableName(MetadataHelper.getDocument("sale").getTableClass());
            
            // Profit is the sale sum minus the purchase sum, each defaulting to 0; for example,
            // sales 150 with no purchases gives 150. Both aliases resolve only because the loop
            // below joins every document.
            String profitSql = "ifnull(tbl_{doc_for_flow}_items.[order_sum],0)".replace("{doc_for_flow}", salesTableName) + "-" +
                    "ifnull(tbl_{doc_for_flow}_items.[order_sum],0)".replace("{doc_for_flow}", purchaseTableName);
            
            sql.append(", ").append(profitSql).append(" as [Profit]");
        }

        // The rest columns default to 0 for items with no rest row.
        sql.append(", ifnull(rest_tbl.[ref_stockroom_name], '{stock_name}') as [ref_stockroom_name], ifnull(rest_tbl.[rest_count], 0) as rest_count, ifnull(rest_tbl.[rest_sum], 0) as rest_sum ".replace("{stock_name}", ""));
        sql.append(" FROM {tblItem} ");

        // One subquery text is read once and reused for every document;
        // geFlowItemstSqlTemplateForDoc fills in its placeholders.
        String flowDocTemplate = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_items_flow_for_doc);

        // This branch must match the one above so that each tbl_<table>_items alias used in the
        // select list has its join.
        if(!Utils.isNullOrEmpty(documentForItemsFlow)) {
            sql.append(geFlowItemstSqlTemplateForDoc(docForflow, items, flowDocTemplate));
        } else {
            for (String flow_doc: allItemsFlofDocs) {
                
                Document doc = MetadataHelper.getDocument(flow_doc);
                SubTable flowItems = doc.getSubTable("items"); 
                String ordersSql = geFlowItemstSqlTemplateForDoc(doc, flowItems, flowDocTemplate);
                sql.append(ordersSql);
            }
        }

        
        String restTotalsSql = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_items_rest_all_stock_room);
        sql.append(" LEFT JOIN ({rest_sql}) as rest_tbl on rest_tbl.[item_id] = {tblItem}.[_id]".replace("{rest_sql}", restTotalsSql));

        // {tblItem} is replaced last, so a single pass covers the select list, FROM and every join
        // condition.
        HashMap<String, String> replaceTags = new HashMap<String, String>();

        replaceTags.put("{tblItem}", tblItem);
        
        String sqlToReturn = Utils.replaceTemplate(sql.toString(), replaceTags);

        return  sqlToReturn;
    }

    protected String geFlowItemstSqlTemplateForDoc(Document doc, SubTable items, String flowDocTemplate) {
        String ordersSql = " LEFT  JOIN ( " + flowDocTemplate + " ) as tbl_{doc_for_flow}_items on tbl_{doc_for_flow}_items.[item_id] = {tblItem}.[_id] ";
        return ordersSql.replace("{doc_for_flow_items}", LiteErpOrmHelper.getTableName(items.getTableClass()))
                .replace("{doc_for_flow}", LiteErpOrmHelper.getTableName(doc.getTableClass()))
                .replace("{o_begin_date}", String.valueOf(orderBeginPeriod))
                .replace("{o_end_date}", String.valueOf(orderEndPeriod));
    }
}
