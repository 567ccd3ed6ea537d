/*
 * Posts a sale. For each item line it adds a stock register record with direction -1 and a
 * quantity of count times koef. It then adds one debt register record for the counterpart with the
 * document sum and direction 1. Stock records are added before the debt record.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.data.documents.SalesItemsTable;
import com.quavera.smartbusiness.data.documents.SalesTable;
import com.quavera.smartbusiness.data.registers.DebtsTable;
import com.quavera.smartbusiness.data.registers.GoodsStocksTable;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.metadata.Document;

import java.sql.SQLException;
import java.util.List;

public class SaleDocumentModel extends ItemsDocumentModel
{	
	
	public SaleDocumentModel(Document metadata)
	{
		super(metadata);
	}

	public SaleDocumentModel()
	{
		super(LiteErp.getMetadataManager().getDocuments().get("sale"));
	}

	@Override
	public SalesTable getTable()
	{
		return (SalesTable) super.getTable();
	}	

	@Override
	public void onActs()
	{	
		try
		{
			actRegGoodsStocks();
		}
		catch(SQLException e)
		{
			// The SQLException is wrapped as unchecked, since onActs declares none. Debts are then
			// not posted.
			throw new IllegalStateException(e);
		}		
		
		actRegDebts(1);
	}
	
	private void actRegGoodsStocks() throws SQLException
	{	
		EmptyTableDao dao = this.getSubTableDao("items");
		List<EmptyTable> list = dao.getDao().queryForAll();	
		for(EmptyTable row: list)
		{
			SalesItemsTable item = (SalesItemsTable) row;
			
			GoodsStocksTable record = new GoodsStocksTable();
			record.setDirection(-1);
			record.setItem(item.getItemId());
			record.setStockroom(getTable().getStockroom());

			// A count of 2 with a koef of 12 records 24 units.
			double count = item.getCount() * item.getKoef();		
			record.setCount(count);

			// The line's sum is stored as given, not scaled by koef.
			record.setSum(item.getSum());
			
			addRegisterRecord(record);
		}
	}

	private double getCostPrice(long itemId)
	{	
		getRegisterModel(GoodsStocksTable.class);
		
		GoodsStocksTable gsRecord = new GoodsStocksTable();	
		gsRecord.setItem(itemId);
		
		double remain = gsRecord.getCount();		
		return remain  <= 0 ? 0 : gsRecord.getSum()/remain;
	}
	
	private void actRegDebts(int direction)
	{
		DebtsTable record = new DebtsTable();
		record.setDirection(direction);
		record.setCounterpart(getTable().getCounterpart());
		record.setSum(getTable().getSum());
		
		addRegisterRecord(record);
	}
}
