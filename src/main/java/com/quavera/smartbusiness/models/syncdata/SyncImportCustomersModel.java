/*
 * Turns counterpart rows of the sync XML into ImportCounterpartsTable staging records and resolves
 * each row's price category code to a price id. The price categories are loaded from the prices
 * table on first use and kept in _prices. importItems drops that cache before delegating, so each
 * import run reads the prices anew.
 */
package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.sync.ImportCounterpartsTable;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.sql.SQLException;
import java.util.HashMap;

import org.w3c.dom.Node;

public class SyncImportCustomersModel extends SyncXmlImportBaseModel {
	/**
	 * Price categories keyed by code. The field is null until the first getPrices call of a run.
	 */
	protected HashMap<String, PricesTable> _prices;

	public SyncImportCustomersModel(MetadataBase pMetaDataModel) {
		super(pMetaDataModel);
	}

	@Override
	protected void importItems() {
		_prices = null;
		super.importItems();
	}

	@Override
	protected Class<? extends EmptyTable> getImportSrcTable() {
		return ImportCounterpartsTable.class;
	}

	@Override
	protected EmptyTable getItem(Node row) {
		ImportCounterpartsTable itemToReturn = new ImportCounterpartsTable();
		itemToReturn.setCode(getDataFromFields(row, "code"));
		itemToReturn.setParent(getDataFromFields(row, "parent"));
		itemToReturn.setName(getDataFromFields(row, "name"));
		Integer group = Utils.tryParseInteger(getDataFromFields(row, "group"));
		itemToReturn.setGroup(group != null ? group : 0);
		itemToReturn.email = getDataFromFields(row, "email");
		itemToReturn.phone = getDataFromFields(row, "phone");
		itemToReturn.address = getDataFromFields(row, "address");
		// A code with no matching price category, including a missing code, falls back to price id
		// 1L.
		PricesTable catprice = getPrices().get(
				getDataFromFields(row, "catprice_code"));
		itemToReturn.catprice = catprice != null ? catprice.getId() : 1L;
		return itemToReturn;
	}

	/**
	 * Returns the cached map only when it is non-empty, so an empty prices table is queried again
	 * on every call. On SQLException the message goes to the journal and the map filled so far is
	 * returned.
	 */
	protected HashMap<String, PricesTable> getPrices() {
		if (_prices != null && _prices.size() > 0) {
			return _prices;
		}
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
}
