/*
 * Reads and stores the last price entered for an item per counterpart, and builds the list of
 * price choices offered for that item. getLastItemPrice is the lookup the other two methods rely
 * on. setItemPriceForCustomer uses it to decide between creating and updating a row.
 * getCounterpartItemPrices lists that price first, then the item's stored prices, then a zero
 * entry for each price type the item has no row for. Database errors are logged, and the lookup
 * then yields null and the list yields an empty list.
 */
package com.quavera.smartbusiness.models;

import com.j256.ormlite.dao.Dao;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.LastItemCustomerPrice;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CoumterpartsLastItemsPricesModel {
	
	
	/**
	 * Matches on both customer_id and item_id and keeps only the first row returned. Returns null
	 * when nothing matches or the query throws.
	 */
	public LastItemCustomerPrice getLastItemPrice(long couterpartId, long itemId){
		Dao<EmptyTable, Long> lastItemsPricesDao = LiteErp.getOrmManager().getTableDaoInstance(LastItemCustomerPrice.class).getDao();
		LastItemCustomerPrice result = null;
		try {
			List<EmptyTable> itemPrice = lastItemsPricesDao.queryBuilder().where()
			.eq("customer_id", couterpartId).and()
			.eq("item_id", itemId).query();
			result = itemPrice.size() > 0 ? (LastItemCustomerPrice) itemPrice.get(0) : null;
		} catch (SQLException e) {
			Logger.exception(e);
		}
		return result;
	} 
	
	public void setItemPriceForCustomer(long counterpartId, long itemId, double itemPrice){
		Dao<EmptyTable, Long> lastItemsPricesDao = LiteErp.getOrmManager().getTableDaoInstance(LastItemCustomerPrice.class).getDao();
		try {
			// An existing row for the pair is updated in place, and a new one is created only when
			// the lookup finds none. Repeated calls therefore keep changing one row.
			EmptyTable lastItemPrice = getLastItemPrice(counterpartId, itemId); 
				if (lastItemPrice == null){		
					lastItemsPricesDao.create(new LastItemCustomerPrice(counterpartId, itemId, itemPrice));
				}else{
					// setPrice is used as an expression here, so it returns the entry that is then
					// passed to update.
					lastItemsPricesDao.update(((LastItemCustomerPrice)lastItemPrice).setPrice(itemPrice)); 	
				}
		} catch (SQLException e) {
			Logger.exception(e);
		}	
	}
	
	public List<ValueListTable> getCounterpartItemPrices(long couterpartId, long itemId){
		Dao<EmptyTable, Long> itemsPricesdao = LiteErp.getOrmManager().getTableDaoInstance(ItemsPricesTable.class).getDao();
		Dao<EmptyTable, Long> pricesdao = LiteErp.getOrmManager().getTableDaoInstance(PricesTable.class).getDao();
		List<ValueListTable> couterpartItemPrices = new ArrayList<>();
		try {

			List<EmptyTable> allPrices = pricesdao.queryForAll();
		    List<EmptyTable> itemsPrices = itemsPricesdao.queryBuilder().where()
		            .eq("item_id", itemId).query();

			//get last entered price
			LastItemCustomerPrice lastEnteredItemPrice = getLastItemPrice(couterpartId, itemId);
			// Each list entry carries the price as text for its value, and a label made of the
			// localised prefix plus the price.
			if (lastEnteredItemPrice !=null)
				couterpartItemPrices.add(new ValueListTable(String.valueOf(lastEnteredItemPrice.getPrice()),
						Utils.getLocaleString(R.string.last_enterd_item_price) + lastEnteredItemPrice.getPrice()));
			if (itemsPrices.size()> 0){
				for (EmptyTable item : itemsPrices) {
					ItemsPricesTable itemPrice = (ItemsPricesTable) item;
					couterpartItemPrices.add(new ValueListTable(String.valueOf(itemPrice.getPriceValue()), itemPrice.getPrice().getName()+": "+itemPrice.getPriceValue()));
				}
			}
			// Zero entries are needed only when the item has fewer price rows than there are price
			// types. For example, with three types and rows for types 1 and 3, one entry "name:
			// 0.00" with value "0.0" is added, for type 2.
			if (itemsPrices.size() < allPrices.size())
			{
				for (EmptyTable item : allPrices) {
					// The predicate matches an item-price row to a price type by price id; a null
					// result is treated as "this item has no price of this type".
					EmptyTable foundedItem = Utils.single(itemsPrices, item,new Utils.Predicate<EmptyTable>() {
						@Override
						public boolean apply(EmptyTable applyedItem, EmptyTable itemToCompare) {
							return ((ItemsPricesTable)applyedItem).getPrice().getId() == itemToCompare.getId();
						}

					});
					if (foundedItem == null) {
						couterpartItemPrices.add(new ValueListTable(String.valueOf(0.0),
								((PricesTable)item).getName() + ": 0.00"));
					}
				}
			}

		} catch (SQLException e) {
			Logger.exception(e);
			// On failure any partly built list is discarded, so callers get either the full list
			// or an empty one.
			couterpartItemPrices = new ArrayList<>();
		}
		return couterpartItemPrices;
	}
}
