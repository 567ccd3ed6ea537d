package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlExportBaseModel;

import java.util.HashMap;
import java.util.List;

/**
 * Exports items with one price column and one base currency column per price type, each taken from
 * a LEFT JOIN.
 */
public class ItemsReferenceExportModel extends SyncXmlExportBaseModel {


    public ItemsReferenceExportModel(MetadataBase metaDataModel) {
        super(metaDataModel);

    }

    @Override
    public String getExportSQLTemplate() {

        // Get the names of the tables
        LiteErp.getDbHelper();
        String itemsTable = LiteErpOrmHelper.getTableName(ItemsTable.class);
        LiteErp.getDbHelper();
        String itemPriceTable = LiteErpOrmHelper.getTableName(ItemsPricesTable.class);

        // Get the list of all prices
        List<EmptyTable> allPrices = SQLiteHelper.getRecords(PricesTable.class);

        // Building the first part of the SQL query
        StringBuilder Sql = new StringBuilder("SELECT {tblItem}.*");
        // If there are more than one price
        if (allPrices.size() > 1){
            // add to the query all additional prices
            for (EmptyTable price : allPrices) {
                // For example, a price with id 3 and code "R" adds res_price_3.price_value as
                // [price_R] and res_price_3.base_price_value as [basevaluta_R].
                Sql.append(",  res_price_" + price.getId() + ".{priceValue} as [price_" + ((PricesTable) price).getCode() + "]");
                Sql.append(",  res_price_" + price.getId() + ".{basePriceValue} as [basevaluta_" + ((PricesTable) price).getCode() + "]");
            }
        }

        // Building the second part of the SQL query
        Sql.append(" FROM {tblItem} ");
        // If there are more than one price
        if (allPrices.size() > 1){
            // add to the query join of all additional prices table to the Items table
            for (EmptyTable price : allPrices) {
                // The LEFT JOIN keeps items that have no price row; their price columns come out
                // as NULL.
                String leftPrice = " LEFT JOIN {tblItemPrice} as {res_price_col} on {res_price_col}.[{item_id}] = {tblItem}.[_id] and {res_price_col}.[{price_id}] = " + price.getId();
                leftPrice = leftPrice.replace("{res_price_col}","res_price_" + price.getId());
                Sql.append(leftPrice);
            }
        }

        // Populating the HashMap for replacing tags by the names of the tables and parts of the query
        HashMap<String,String> replaceTags =  new HashMap<>();
        replaceTags.put("{tblItem}",itemsTable);
        replaceTags.put("{tblItemPrice}",itemPriceTable);
        replaceTags.put("{itemId}","item_id");
        replaceTags.put("{priceValue}", "price_value");
        replaceTags.put("{basePriceValue}", "base_price_value");
        replaceTags.put("{item_id}", "item_id");
        replaceTags.put("{price_id}", "price_id");

        // Replace all tags in query by the names of the tables and parts of the query using HashMap
        String SqlToReturn = Utils.replaceTemplate(Sql.toString(), replaceTags);

        return SqlToReturn;

    }
}
