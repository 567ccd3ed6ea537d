/*
 * Builds the SQLite query text for an item list that shows each item's price in the chosen price
 * list plus one column per other price list, its rest in one stockroom or in all of them, optional
 * ordered totals for a date range, and fields from a caller-named order-items table. Callers may
 * first chain setItemsJoin and setOrderBy, then call getOrderItemsSql. Brace placeholders are
 * filled by plain string replacement, mostly in one pass at the end. The result still holds one
 * `?` parameter, the parent value, which the caller must bind.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;
import java.util.List;

public class OrderItemsModel {
	
	private String orderField;

    /**
     * Inserted verbatim before the order-items table, so the default keeps items that have no
     * order row; passing "INNER JOIN" keeps only items that have one.
     */
    private String joinItemsName = "LEFT JOIN";

    private String orderByType = null;

    public OrderItemsModel(){

    }

    public OrderItemsModel setItemsJoin(String joinName){
        this.joinItemsName = joinName;
        return this;
    }

    /**
     * Both values are pasted into the SQL unescaped, and sorting is added only when both are
     * non-empty.
     */
    public OrderItemsModel setOrderBy(String orderByType, String orderField){
        this.orderByType = orderByType;
        this.orderField = orderField;
        return this;
    }
	
	public String getOrderItemsSql(long priceId, StockroomsTable stockRoom, String orderItemsTable, long orderBeginDate, long orderEndDate ){
		LiteErp.getDbHelper();
		String itemsTable = LiteErpOrmHelper.getTableName(ItemsTable.class);
		LiteErp.getDbHelper();
		String itemPriceTable = LiteErpOrmHelper.getTableName(ItemsPricesTable.class);
		
		// getCurrentPrice falls back to the first record, so an empty price list makes it throw
		// IndexOutOfBoundsException from get(0).
		List<EmptyTable> allPrices = SQLiteHelper.getRecords(PricesTable.class);
		
		PricesTable curPrice = getCurrentPrice(allPrices, priceId);
		
		StringBuilder Sql = new StringBuilder("SELECT * FROM (SELECT {tblItem}.*");

        // с выбором ордереров
        if(orderBeginDate > 0 && orderEndDate > 0){
            // These columns read tbl_orders_items, which is joined further down under the same
            // date test, so the two conditions must stay identical or the query references a
            // missing alias.
            Sql.append(", ifnull(tbl_orders_items.[ordered_count], 0) as [ordered_count]" +
                    ", ifnull(tbl_orders_items.[ordered_count], 0)/{tblItem}.[packaging] as [ordered_pack_count]  ");
        }

		// the stockroom name is placed inside a quoted SQL literal, so quotes are doubled
		Sql.append(", ifnull(rest_tbl.[ref_stockroom_name], '{stock_name}') as [ref_stockroom_name], ifnull(rest_tbl.[rest_count], 0) as rest_count, ifnull(rest_tbl.[rest_sum], 0) as rest_sum ".replace("{stock_name}", (stockRoom != null ? stockRoom.getName().replace("'", "''"): "")));
		
		// The selected price always uses alias res_price_d and the others use res_price_<id>. For
		// example, with price ids 1, 2 and 3 and current id 2, the aliases are res_price_d,
		// res_price_1 and res_price_3, each aliased as price_<name>.
		Sql.append(", res_price_d.{priceValue} as  [price_" + curPrice.getName() + "]");
		
		if (allPrices.size() > 1){
			for (EmptyTable price : allPrices) {
				if (price.getId() != curPrice.getId()){
					Sql.append( ",  res_price_" + price.getId() + ".{priceValue} as [" + "price_" + ((PricesTable) price).getName() +"]");
				}
			}
		}

		Sql.append(" ,{tblOrderItem}.{factor} as {tblOrderItem}_{factor}, {tblOrderItem}.{count} as {tblOrderItem}_{count}, {tblOrderItem}._id as {tblOrderItem}__id" +
                ",{tblOrderItem}.[price] as {tblOrderItem}_price");
		
		Sql.append(" FROM {tblItem} ");
		
		// This loop must match the column loop above, because every alias selected there is only
		// defined by these joins.
		Sql.append("LEFT JOIN {tblItemPrice} as res_price_d on res_price_d.{item_id} = {tblItem}._id and res_price_d.{price_id} = " + curPrice.getId());
		if (allPrices.size() > 1){
			for (EmptyTable price : allPrices) {
				if (price.getId() != curPrice.getId()){
					String leftPrice = " LEFT JOIN {tblItemPrice} as {res_price_col} on {res_price_col}.{item_id} = {tblItem}._id and {res_price_col}.{price_id} = " + price.getId();
					leftPrice = leftPrice.replace("{res_price_col}", "res_price_" + price.getId());
					Sql.append(leftPrice);
				}
			}
		}

		Sql.append(" {items_join} {tblOrderItem} on {tblOrderItem}.{itemId} = {tblItem}._id"
                .replace("{items_join}", joinItemsName));

        // подключаем получение совой таблицы
        String restTotalsSql = Utils.readRawTextFile(LiteERPActivity.getActivity(), (stockRoom != null ? R.raw.sql_items_rest_by_stock_room : R.raw.sql_items_rest_all_stock_room));

        // The all-stockrooms script gets id 1 when no stockroom is given, and a script without the
        // placeholder is left unchanged.
        restTotalsSql = restTotalsSql.replace("{stock_room_id}", String.valueOf(stockRoom != null ? stockRoom.getId() : 1L));

        Sql.append(" LEFT JOIN ({rest_sql}) as rest_tbl on rest_tbl.[item_id] = {tblItem}.[_id]"
                .replace("{rest_sql}", restTotalsSql));

        // колонка - выбрано заказано
        if(orderBeginDate > 0 && orderEndDate > 0){
            // For each item, this sums factor times count over all order rows whose document
            // date_time lies in the inclusive range. For example, rows of 6×2 and 1×3 give
            // ordered_count 15.
            String ordersSql = " LEFT  JOIN ( select [item_id], sum(tbl_g_o.[o_count]) as [ordered_count] from( select [item_id], ([factor] * [count]) as [o_count], [factor] as [o_factor] " +
                    "from doc_orders_items inner join doc_orders on doc_orders.[_id] = doc_orders_items.[doc_id] where doc_orders.[date_time] >= {o_begin_date} and doc_orders.[date_time] <= {o_end_date}) as tbl_g_o group by [item_id]) as tbl_orders_items on tbl_orders_items.[item_id] = {tblItem}.[_id] ";

            ordersSql = ordersSql.replace("{o_begin_date}", String.valueOf(orderBeginDate))
                    .replace("{o_end_date}", String.valueOf(orderEndDate));
            Sql.append(ordersSql);
        }

        // order by
        if(!Utils.isNullOrEmpty(orderByType) && !Utils.isNullOrEmpty(orderField)){
            Sql.append(" ORDER BY {tblOrderItem}.[{order_field}] {order_type}"
                            .replace("{order_type}", orderByType)
                            .replace("{order_field}", orderField)
                            );
        }

		// Wrapping the inner select under the items table name lets the outer WHERE refer to
		// {tblItem}.parent on the derived rows.
		Sql.append(") as {tblItem}");
		
		Sql.append(" WHERE {tblItem}.parent=?");

		// {itemId} and {item_id} both become item_id, so either spelling works in the templates
		// above.
		HashMap<String, String> replaceTags = new HashMap<String, String>();
		
		replaceTags.put("{tblItem}", itemsTable);
		replaceTags.put("{tblItemPrice}", itemPriceTable);
		replaceTags.put("{itemId}", "item_id");
		replaceTags.put("{priceValue}", "price_value");
		replaceTags.put("{item_id}", "item_id");
		replaceTags.put("{price_id}", "price_id");
		replaceTags.put("{factor}", "factor");
		replaceTags.put("{count}", "count");
		replaceTags.put("{tblOrderItem}", orderItemsTable);
		
		String SqlToReturn = Utils.replaceTemplate(Sql.toString(), replaceTags); 
		
		return SqlToReturn;
	}
	
	/**
	 * Returns the record whose id equals priceId, or the first record when none matches.
	 */
	private PricesTable getCurrentPrice(List<EmptyTable> allPrices, long priceId ){
		for (EmptyTable price : allPrices) {
			if (price.getId() == priceId){
				return  (PricesTable)price;
			}
		}
		return (PricesTable) allPrices.get(0);
	}

}
