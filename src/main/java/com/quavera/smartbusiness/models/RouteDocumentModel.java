/*
 * Manages a route document and its trade points and tasks. newDocument inserts the route row at
 * once, with the export prefix as agent code and a random GUID, so addTradePointToroute can attach
 * trade points by the route's id before any save. save then updates that row while it has an id.
 * getRouteTaskInfo counts a route's tasks and its executed tasks with two SQL queries.
 * invertSendStatus flips the export or sync flag on the loaded table.
 */
package com.quavera.smartbusiness.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.data.documents.RouteTable;
import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.DocumentModel;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

public class RouteDocumentModel extends DocumentModel implements Sendable
{
	public static final String ROUTE_TRADE_POINTS_SUBTABLE = "doc_route_trade_points";
	public static final String ROUTE_TRADE_POINTS_TASKS_SUBTABLE = "doc_route_trade_points_tasks";

	public RouteDocumentModel(Document metadata)
	{
		super(metadata);
	}

	public RouteDocumentModel()
	{
		super(LiteErp.getMetadataManager().getDocuments().get("route"));
	}
	
	@Override
	public void invertSendStatus(ChangeStatus status) throws DocumentException
	{	
		checkTable();

		RouteTable table = getTable();

        // A null or 0 send status becomes 1, and any other value becomes 0, so a status of 2 also
        // becomes 0.
        if(status == ChangeStatus.Export) table.setSendStatus(table.getSendStatus() == null || table.getSendStatus() == 0 ? 1 : 0);
        // The sync status is read as a boolean: true is stored as 0 and false as 1.
        if(status == ChangeStatus.Sync)   table.setSyncStatus(table.getSyncStatus() ? 0 : 1);
	}

	@Override
	public RouteTable getTable()
	{		
		// The table held by the base model must be a RouteTable, or this cast throws
		// ClassCastException.
		return (RouteTable) super.getTable();
	}
	
	@Override
	public void initializeSubTablePresenter(SubTable tableTouInitPresenter, MetadataBaseActivity parentActivity)
	{
		// The presenter must be initialized first, because getSubTablePresenter is used below.
		tableTouInitPresenter.initializeSubTablePresenter(parentActivity);
		
		HashMap<String, String> keys = new HashMap<>();
		// This document's id is passed under the placeholder key to initDocTableSql, so the
		// sub-table's SQL is bound to this route.
		keys.put("{route_doc_id_val}", String.valueOf(this.getId()));
		
		tableTouInitPresenter.getSubTablePresenter().initDocTableSql(keys);
	}

	public void addTradePointToroute(long routeId, CounterpartsTable data)
	{
		// Trade points are written straight through the RouteTradePoint DAO, not through this
		// document's sub-table state.
		EmptyTableDao subTableDao = LiteErp.getOrmManager().getTableDaoInstance(RouteTradePoint.class);
		
		try 
		{	
			RouteTradePoint dataToAdd = new RouteTradePoint();
			
			dataToAdd.setGuid_id(UUID.randomUUID());
			dataToAdd.setTradePointId(data);

			// The RouteTable is built from the id alone, so only the foreign key is set on the new
			// point.
			dataToAdd.setRoute(new RouteTable(routeId));
			subTableDao.getDao().create(dataToAdd);
		} 
		catch (SQLException e) 
		{
			// The SQLException is logged and swallowed, so the caller gets no sign that the point
			// was not added.
			Logger.exception(e);
		}
	}
	
	public void deleteSendDocuments()
	{
		SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
		db.beginTransaction();
				
		// The table name comes from the loaded table's class, so a table must be present before
		// this call.
		String DOCUMENT_TABLE_NAME = LiteErpOrmHelper.getTableName(getTable().getClass());
		// Every row with send_status 1 is deleted in one transaction, not just this document.
		db.delete(DOCUMENT_TABLE_NAME, String.format("%s =  ?", "send_status"), new String[] { "1" });
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public RouteTasksInfo getRouteTaskInfo(long routeId)
	{
		// If a query returns no row, its count stays at the default 0.
		RouteTasksInfo retval = new RouteTasksInfo();
		
		String out_query = "select ifnull(count(_id), 0) as [all_task] from ("
				+ ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePointTask.class, 
				"where [route_tp_route_id] = " + routeId, "") + ")";
		
		// This is the same query as above, with the executed condition passed as the third
		// argument. For example, 7 tasks with 3 executed give notExecutedAmount 4.
		String out_query_exec = "select ifnull(count(_id), 0) as [exec_task] from ("
				+ ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePointTask.class, 
				"where [route_tp_route_id] = " + routeId, " and [is_executed] = 1") + ")";
		
		SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
		
		Cursor cursor = null;
		Cursor cursor_exec = null;
		
		try
		{
			cursor = db.rawQuery(out_query, null);
			cursor_exec = db.rawQuery(out_query_exec, null);
			
			if(cursor.moveToFirst()) retval.amount = cursor.getInt(0);
	
			if(cursor_exec.moveToFirst()) retval.executedAmount = cursor_exec.getInt(0);
			
			retval.notExecutedAmount = retval.amount - retval.executedAmount; 
		}
		finally
		{
			if(cursor != null) cursor.close();
			if(cursor_exec != null) cursor_exec.close();
		}
		
		return retval;
	}

	/**
	 * These task counts for a route are also reused by the report model's summary.
	 */
	public static class RouteTasksInfo
	{
		public int amount = 0;
		public int executedAmount = 0;
		public int notExecutedAmount = 0;
	}
	
	@Override
	public void newDocument() throws DocumentException
	{
		try
		{
			super.newDocument();
			
			ExportDocumentsSettings exportSettings = (ExportDocumentsSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");
			
			// The agent code and GUID are set before the insert, so the stored row carries them.
			getTable().setAgentCode(exportSettings.getExportPrefix());		
			getTable().setGuid_id(UUID.randomUUID());	
			
			// Inserting here gives the route an id right away, which save and addTradePointToroute
			// rely on.
			getEmptyTableDao().getDao().create(getTable());
			
			setNew(true);
		}
		catch(SQLException e)
		{
			// A failed insert is only logged, so the document is still marked new with no stored
			// row.
			Logger.exception(e);
		}
		
	}		

	@Override
	public void save() throws DocumentException
	{
		// Once newDocument has inserted the row (it then has an id), saving updates it rather than
		// inserting a second route that its points and tasks don't refer to.
		setNew(getTable().getId() == 0);
		super.save();
	}
}
