/*
 * Builds the goods stocks report SQL in layers. The inner query joins each item to its
 * per-stockroom rest from a raw SQL file and also gives the rest in packs. getPricesSql gives
 * items with one price column per price type. The outer query joins the two on item id and adds a
 * rounded stock-value column for each price type. Any exception is logged, and the method then
 * returns sql as last assigned, which is an empty string if the failure came before the first
 * assignment.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.models.ReportTableModel;

import java.util.HashMap;
import java.util.List;

public class GoodsStocksReportModel extends ReportTableModel{

	public GoodsStocksReportModel(Report metadata) {
		super(metadata);
	}


	@Override
	public String getSQLTemplate() {
		String sql = "";
		try{
		
		// The left join with ifnull gives items with no rest row a rest_count of 0. rest_packs
		// divides that count by the item's packaging.
		sql = new String("SELECT ref_items.*, rest.[ref_stockroom_name], ifnull(rest.[rest_count], 0) as [rest_count],  ifnull(rest.[rest_count], 0)/ref_items.[packaging] as [rest_packs]  FROM ref_items as ref_items " + 
											"LEFT JOIN ({rest_sql}) as rest on ref_items.[_id] = rest.[item_id]");
		String restTotalsSql =  Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_items_rest_for_each_stock_room);	
		
		sql = sql.replace("{rest_sql}", restTotalsSql);
		ItemsReferenceModel modelInstance = (ItemsReferenceModel) LiteErp.getMetadataManager()
				.getReferences().get("items").getModelInstance();
		String itemsSql = getPricesSql();

		StringBuilder restSumSql = new StringBuilder();
		List<EmptyTable>  allPrices = SQLiteHelper.getRecords(PricesTable.class);
		
		for (EmptyTable item :allPrices)
		{
			PricesTable price = (PricesTable)item;
			// For a price with id 2 named "Retail", this becomes ",
			// round((items_stock.[rest_count] * ifnull(items.[price__2], 0)),2) as [Sum Retail]".
			// A missing price counts as 0.
			String sumsql = ", round((items_stock.[{count}] * ifnull(items.[{price}], 0)),2) as [{sum}{prname}]";
			sumsql = sumsql.replace("{count}", "rest_count")
			.replace("{price}", "price__" + price.getId())
			.replace("{prname}", price.getName());		
			// The prefix comes from getSumPrefix, which is public and not final, so a subclass can
			// change the value column titles.
			sumsql = sumsql.replace("{sum}", getSumPrefix());

			restSumSql.append(sumsql);
		}
		String sqlToreturn = "select items_stock.* {rest_sums} from " + 
				"({items_stock_sql}) as items_stock " +
				"inner join ({items_sql}) as items " +
				"on items_stock.[_id] = items.[_id]";
		sqlToreturn = sqlToreturn.replace("{items_stock_sql}", sql)
				.replace("{items_sql}", itemsSql)
				.replace("{rest_sums}", restSumSql.toString());
			
		sql = "select * from (" + sqlToreturn + ") as ref_items";
		
		} catch(Exception e){
			Logger.exception(e);
		}
		return sql;
	}
	
	public String getSumPrefix(){
		return "Sum ";
	}

	/**
	 * Returns each item row with one price__<id> column per price type, with 0 when the item has
	 * no price of that type. For price ids 1 and 2 it produces "SELECT items.*,
	 * ifnull(res_price_1.price_value, 0) as [price__1], ifnull(res_price_2.price_value, 0) as
	 * [price__2] FROM items", followed by one LEFT JOIN per price on item_id and price_id. The
	 * tags are filled from the map by Utils.replaceTemplate.
	 */
	public String getPricesSql(){
		LiteErp.getDbHelper();
		String itemsTable = LiteErpOrmHelper.getTableName(ItemsTable.class);
		LiteErp.getDbHelper();
		String itemPriceTable = LiteErpOrmHelper.getTableName(ItemsPricesTable.class);
		List<EmptyTable> allPrices = SQLiteHelper.getRecords(PricesTable.class);
		StringBuilder Sql = new StringBuilder("SELECT {tblItem}.*");
		//create fields for prices
		if (allPrices.size() > 0)
		{
			for (EmptyTable price : allPrices)
			{
				// The price__<id> alias must match the items.[price__<id>] column that
				// getSQLTemplate multiplies by the stock count.
				Sql.append(", "+
								"ifnull(res_price_"+price.getId() +".{priceValue}, 0) "+
								"as [price__"+((PricesTable)price).getId()+"]");
			}
		}
				
		//close select
		Sql.append(" FROM {tblItem} ");	
		//gerenarate left joins based on prices count
		if (allPrices.size() > 0)
		{
			for (EmptyTable price : allPrices)
			{
				// Each price type gets its own alias, res_price_<id>, so every join reads only
				// that type's row and the select list can pick its value by alias.
				String leftPrice = " LEFT JOIN {tblItemPrice} as {res_price_col} on {res_price_col}.[{item_id}] "+
										"= {tblItem}.[_id] and {res_price_col}.[{price_id}] = " + price.getId();
				leftPrice = leftPrice.replace("{res_price_col}", "res_price_"+price.getId());		
				Sql.append(leftPrice);
			}
		}
		HashMap<String, String> replaceTags = new HashMap<String, String>();
		replaceTags.put("{tblItem}", itemsTable);
		replaceTags.put("{tblItemPrice}", itemPriceTable);
		replaceTags.put("{itemId}", "item_id");
		replaceTags.put("{priceValue}", "price_value");
		replaceTags.put("{item_id}", "item_id");
		replaceTags.put("{price_id}", "price_id");
		
		String SqlToReturn = Utils.replaceTemplate(Sql.toString(), replaceTags);
				
		return SqlToReturn;	
	}
}
