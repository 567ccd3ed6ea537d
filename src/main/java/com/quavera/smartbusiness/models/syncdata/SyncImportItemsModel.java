/*
 * Imports item reference rows from sync XML into a staging table, together with staged price rows
 * for each price column that names a known price category. indexFields scans the first row for
 * "price_" columns and resets the price cache. getItem builds each item, and
 * addRelateDataToImportDbTables stores that row's prices. importDataFromTablesAdditionalSql runs
 * the raw price update and insert scripts according to the action type. clearDb empties the staged
 * prices along with the base tables.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.sync.ImportItemsPricesTable;
import com.quavera.smartbusiness.data.sync.ImportItemsTable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SyncImportItemsModel extends SyncXmlImportBaseModel {
	protected HashMap<String, PricesTable> _prices;
	/**
	 * Both price scripts and the price DAO are obtained once, when the model is constructed.
	 */
	protected String updateItemsPricesSql = Utils.readRawTextFile(
			LiteERPActivity.getActivity(), R.raw.sql_import_item_prices_update);
	protected String insertItemsPricesSql = Utils.readRawTextFile(
			LiteERPActivity.getActivity(),
			R.raw.sql_import_items_prices_insert2);
	protected Dao<EmptyTable, Long> itemPriceDao = LiteErp.getConfiguration()
			.getOrmManager()
			.getTableDaoInstance(ImportItemsPricesTable.class).getDao();
	/**
	 * Maps a price category code to its column index in the first row. For example, a column named
	 * "price_retail" at index 5 is stored as "retail" -> 5. Only the keys are read when building
	 * prices.
	 */
	protected HashMap<String, Integer> priceFieldsPositions = new HashMap<String, Integer>();

	public SyncImportItemsModel(MetadataBase pMetaDataModel) {
		super(pMetaDataModel);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void clearDb() {
		// The base tables are cleared first. A SQLException from either step is logged and not
		// rethrown.
		try {
			super.clearDb();
			LiteErp.getConfiguration().getOrmManager()
					.getTableDaoInstance(ImportItemsPricesTable.class).getDao()
					.deleteBuilder().delete();
		} catch (SQLException e) {
			Logger.exception("when_clear_import_db", e);
		}
	}

	@Override
	protected Class<? extends EmptyTable> getImportSrcTable() {
		return ImportItemsTable.class;
	}

	@Override
	protected EmptyTable getItem(Node row) {
		ImportItemsTable itemToReturn = new ImportItemsTable();
		itemToReturn.setCode(getDataFromFields(row, "code"));
		itemToReturn.setParent(getDataFromFields(row, "parent"));
		itemToReturn.setName(getDataFromFields(row, "name"));
		itemToReturn.description = getDataFromFields(row, "description");
		itemToReturn.BarСode = getDataFromFields(row, "bar_code");
		itemToReturn.imgUrl = getDataFromFields(row, "img_url");
		// Missing or unparsable group and packaging values become 0.
		Integer group = Utils.tryParseInteger(getDataFromFields(row, "group"));
		itemToReturn.setGroup(group != null ? group : 0);

		Double packaging = Utils.tryParseDouble(getDataFromFields(row,
				"packaging"));

		itemToReturn.setPackaging(packaging != null ? packaging : 0D);
		return itemToReturn;
	}

	@Override
	protected void indexFields(Node rows) {
		_prices = null;
		// Only the first row is inspected, so all rows are expected to share its column layout.
		// Every child node is cast to Element.
		Node item = rows.getFirstChild();
		if (item != null) {
			NodeList fields = item.getChildNodes();
			for (int i = 0; i < fields.getLength(); i++) {
				String fieldName = ((Element) fields.item(i))
						.getAttribute("name");
				if (fieldName.contains("price_")) {
					priceFieldsPositions.put(fieldName.replace("price_", ""),
							i);
				}
			}
		}
	}

	@Override
	protected void addRelateDataToImportDbTables(Node row) {
		// Each price row is created separately, so one failing insert is journaled and logged
		// while the remaining prices are still stored.
		for (ImportItemsPricesTable priceToAdd : getItemPrices(row)) {
			try {
				itemPriceDao.create(priceToAdd);
			} catch (SQLException e) {
				outPutJournal.append(e.getMessage() + "\n");
				Logger.exception(e);
			}
		}

	}

	/**
	 * For each indexed code that matches a price category, links startImportItemsId to that price
	 * id. It then parses the row's "price_<code>" and "basevaluta_<code>" fields. Codes without a
	 * matching category produce no row.
	 */
	protected ImportItemsPricesTable[] getItemPrices(Node fields) {
		List<ImportItemsPricesTable> itemPrices = new ArrayList<ImportItemsPricesTable>();
		for (String priceField : priceFieldsPositions.keySet()) {
			PricesTable price = getPrices().get(priceField);
			if (price != null) {
				ImportItemsPricesTable itemPrice = new ImportItemsPricesTable();
				itemPrice.setItem(startImportItemsId);
				itemPrice.setPrice(price.getId());
				Double priceVal = Utils.tryParseDouble(getDataFromFields(
						fields, "price_" + price.getCode()));
				itemPrice.setPriceValue(priceVal);
				Double basePriceVal = Utils.tryParseDouble(getDataFromFields(
						fields, "basevaluta_" + price.getCode()));
				itemPrice.setBasePriceValue(basePriceVal);
				itemPrices.add(itemPrice);
			}
		}
		return itemPrices.toArray(new ImportItemsPricesTable[] {});
	}

	/**
	 * Returns the cache only when it is non-empty, otherwise reloads all prices keyed by code. A
	 * SQLException is journaled and the partial map is returned.
	 */
	protected HashMap<String, PricesTable> getPrices() {
		if (_prices != null && _prices.size() > 0) {
			return _prices;
		}
		@SuppressWarnings("unchecked")
		EmptyTableDao priceDao = LiteErp.getConfiguration()
				.getOrmManager().getTableDaoInstance(PricesTable.class);
		try {
			_prices = new HashMap<String, PricesTable>();
			for (PricesTable pricesTable : priceDao.getDao().queryBuilder()
					.query().toArray(new PricesTable[] {})) {
				_prices.put(pricesTable.getCode(), pricesTable);
			}
		} catch (SQLException e) {
			outPutJournal.append(e.getMessage());
		}
		return _prices;
	}

	@Override
	protected void importDataFromTablesAdditionalSql(SQLiteDatabase db) {
		// Update runs the update script, Insert runs the insert script, and UpdateAndInsert runs
		// both, update first. Any other action type runs neither.
		if (actionType == ImportActionType.Update
				|| actionType == ImportActionType.UpdateAndInsert) {
			db.execSQL(updateItemsPricesSql);
		}
		if (actionType == ImportActionType.Insert
				|| actionType == ImportActionType.UpdateAndInsert) {
			db.execSQL(insertItemsPricesSql);
		}
	}
}
