/*
 * Posts a purchase through the base model's addRegisterRecord. First it adds one incoming
 * goods-stock record for each row of the "items" subtable. Then it adds one debts record for the
 * document total with direction -1. A payment based on a purchase writes +1 instead.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.data.documents.PurchasesItemsTable;
import com.quavera.smartbusiness.data.documents.PurchasesTable;
import com.quavera.smartbusiness.data.registers.DebtsTable;
import com.quavera.smartbusiness.data.registers.GoodsStocksTable;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.metadata.Document;

import java.sql.SQLException;
import java.util.List;

public class PurchaseDocumentModel extends ItemsDocumentModel {

	public PurchaseDocumentModel(Document paramMetadata) {
		super(paramMetadata);
	}

	@Override
	public PurchasesTable getTable() {
		return (PurchasesTable) super.getTable();
	}

    public PurchaseDocumentModel() {
        super(LiteErp.getMetadataManager().getDocuments()
                .get("purchase"));
    }

	@Override
	public void onActs() {
		// The SQLException is rethrown unchecked, so a failure reading the items stops posting
		// before the debts record is added.
		try {
			actRegGoodsStocks();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		actRegDebts(-1);
	}

	
	private void actRegGoodsStocks() throws SQLException {
		EmptyTableDao dao = getSubTableDao("items");
		List<EmptyTable> list = dao.getDao().queryForAll();

		for (EmptyTable tableRecord : list) {
			PurchasesItemsTable item = (PurchasesItemsTable) tableRecord;
			GoodsStocksTable record = new GoodsStocksTable();
			record.setDirection(1);
			record.setItem(item.getItemId());
			record.setStockroom(getTable().getStockroom());
			// The quantity is counted in base units: for example, 3 units with koef 12 post 36.
			record.setCount(item.getCount() * item.getKoef());
			record.setSum(item.getSum());
			addRegisterRecord(record);
		}
	}

	private void actRegDebts(int direction) {
		DebtsTable record = new DebtsTable();
		record.setDirection(direction);
		record.setCounterpart(getTable().getCounterpart());
		record.setSum(getTable().getSum());
		addRegisterRecord(record);
	}
}
