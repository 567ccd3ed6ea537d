/*
 * Imports routes with their trade points and each point's tasks from nested sync XML. getItem
 * stages each route row. addRelateDataToImportDbTables walks the tradepoints and tradepointtasks
 * elements beneath it and writes those children to their own staging tables through DAOs created
 * in the constructor. The statements that copy staged trade points and tasks into RouteTradePoint
 * and RouteTradePointTask are built once in initializeImportSql. They run only for Insert or
 * UpdateAndInsert actions. clearDb also empties both child staging tables, and checkImportedData
 * performs no check.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.data.sync.ImportRouteTable;
import com.quavera.smartbusiness.data.sync.ImportRouteTradePointTask;
import com.quavera.smartbusiness.data.sync.ImportRouteTradePoints;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SyncImportRoutesModel extends SyncXmlImportBaseModel {

	/**
	 * initializeImportSql runs in the constructor, so the child insert SQL stays fixed for the
	 * life of the instance. The two DAOs write staged trade points and staged tasks.
	 */
	public SyncImportRoutesModel(MetadataBase metaDataModel) {
		super(metaDataModel);
		initializeImportSql();
		routeTPsDao = LiteErp.getConfiguration().getOrmManager()
				.getTableDaoInstance(getRouteTradePoinImportTable()).getDao();
		routeTPsTasksDao = LiteErp.getConfiguration().getOrmManager()
				.getTableDaoInstance(ImportRouteTradePointTask.class).getDao();
	}

	/**
	 * Starts as an empty string rather than null; indexFields replaces it with the agent attribute
	 * of the rows' parent element.
	 */
	protected String agentCode = "";
	
	/**
	 * Fills {columns} with the destination column list prefixed by the alias it., {columns_dst}
	 * with the same list unprefixed, and {import_table} with the staged select as a parenthesised
	 * subquery.
	 */
	protected void initializeImportSql(){
		
		insertRouteTradePointsSql = Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_import_route_tradepoints_insert);

		insertRouteTradePointsSql = insertRouteTradePointsSql.replace(
				"{distination_tbl}",
				LiteErp.getDbHelper().getTableName(getRouteTradePoinTable()));
		
		insertRouteTradePointsSql = insertRouteTradePointsSql.replace("{columns}",
				getColumnsToInsert(getRouteTradePoinTable(), "it."));
		insertRouteTradePointsSql = insertRouteTradePointsSql.replace("{columns_dst}",
				getColumnsToInsert(getRouteTradePoinTable(), ""));
		
		insertRouteTradePointsSql = insertRouteTradePointsSql.replace(
				"{import_table}",
				"("
						+ ReferenceRelationSqlManager.GetSqlByTableclass(
								getRouteTradePoinImportTable(), null, null) + ")");
	
		// The same substitutions follow for tasks, using RouteTradePointTask and the
		// ImportRouteTradePointTask staging select.
		insertRouteTradePointTasksSql = Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_import_route_tradepoints_tasks_insert);
		insertRouteTradePointTasksSql = insertRouteTradePointTasksSql.replace(
				"{distination_tbl}",
				LiteErp.getDbHelper().getTableName(RouteTradePointTask.class));
		
		insertRouteTradePointTasksSql = insertRouteTradePointTasksSql.replace("{columns}",
				getColumnsToInsert(RouteTradePointTask.class, "it."));
		insertRouteTradePointTasksSql = insertRouteTradePointTasksSql.replace("{columns_dst}",
				getColumnsToInsert(RouteTradePointTask.class, ""));
		
		insertRouteTradePointTasksSql = insertRouteTradePointTasksSql.replace(
				"{import_table}",
				"("
						+ ReferenceRelationSqlManager.GetSqlByTableclass(
								ImportRouteTradePointTask.class, null, null) + ")");
	}

	protected String insertRouteTradePointsSql;
	protected String updateOrderItemSql;
	protected String insertRouteTradePointTasksSql;
	
	@Override
	protected String getInsertToImportTableSql() {
		String s = Utils.readRawTextFile(LiteERPActivity.getActivity(),
				R.raw.sql_import_docs_insert);
		s = s.replace("{distination_tbl}", getDestinationTableName());
		s = s.replace("{import_src_tbl}", LiteErp.getDbHelper()
				.getTableName(getImportSrcTable()));
		s = s.replace(
				"{import_table}",
				"("
						+ ReferenceRelationSqlManager.GetSqlByTableclass(
								getImportSrcTable(), null, null) + ")");
		return s;
	}

	/**
	 * Both the constructor's DAO and the prepared trade-point SQL take their tables from these two
	 * hooks.
	 */
	protected Class<? extends EmptyTable> getRouteTradePoinTable() {
		return RouteTradePoint.class;
	}

	protected Class<? extends ImportRouteTradePoints> getRouteTradePoinImportTable() {
		return ImportRouteTradePoints.class;
	}

	@Override
	protected Class<? extends EmptyTable> getImportSrcTable() {
		return ImportRouteTable.class;
	}

	protected ImportRouteTradePoints getRowItemsInstanceToImportTableAdd() {
		return new ImportRouteTradePoints();
	}

	@Override
	protected EmptyTable getItem(Node row) {
		ImportRouteTable itemToReturn = new ImportRouteTable();
		itemToReturn.setExecuteAgentName(getDataFromFields(row, "execute_agent_name"));
		itemToReturn.setDescription(getDataFromFields(row,
				"description"));
		itemToReturn.setAgentCode(getDataFromFields(row, "agent_code"));
		// Routes are staged with sync status 0, where payments use 1.
		itemToReturn.setSyncStatus(0);
		// Numeric and GUID fields go through the Utils try-parse helpers instead of direct
		// parsing.
		itemToReturn.setSendStatus(Utils.tryParseInteger(getDataFromFields(row, "send_status")));
		itemToReturn.setExecuteRouteDate(Utils.tryParseLong(getDataFromFields(row, "execute_route_date")));
		itemToReturn.setDateTime(Utils.tryParseLong(getDataFromFields(row, "date_time")));
		itemToReturn.setGuid_id(Utils.tryParseUUID(getDataFromFields(row, "guid_id")));
		itemToReturn.setNumber(getDataFromFields(row, "number"));
		return itemToReturn;
	}

	@Override
	protected void clearDb() {
		try {
			super.clearDb();
			LiteErp.getConfiguration().getOrmManager()
					.getTableDaoInstance(getRouteTradePoinImportTable())
					.getDao().deleteBuilder().delete();
			LiteErp.getConfiguration().getOrmManager()
					.getTableDaoInstance(ImportRouteTradePointTask.class)
					.getDao().deleteBuilder().delete();
		} catch (SQLException e) {
			Logger.exception("when_clear_import_db", e);
		}
	}
	
	@Override
	protected void indexFields(Node rows){
		agentCode = ((Element)rows.getParentNode()).getAttribute("agent");
	}

	protected Dao<EmptyTable, Long> routeTPsDao; 
	protected Dao<EmptyTable, Long> routeTPsTasksDao;
	/*
	 * <routetp> <execute_agent_name/> <number/>
	 * <guid_id>c9f25078-bca6-4f69-4d14-bf3a2f73a33b</guid_id>
	 * <description/> <send_status>0</send_status>
	 * <execute_route_date>1</execute_route_date>
	 * <agent_code>000000000000001</agent_code> <date_time>1</date_time>
	 * <tradepoints> <tradepoint_row>
	 * <guid_id>6c15ca8c-e999-4d52-b379-44be140ce7ec</guid_id>
	 * <counterpart_code>000000000000145
	 * </counterpart_code> <tradepointtasks> <tradepointtasks_row>
	 * <guid_id>5096ef7e-6b26-4b8a-45ea-e6d9984bf37d</guid_id>
	 * <task_code>plan-net10</task_code>
	 * <execute_date>2</execute_date></tradepointtasks_row></tradepointtasks>
	 * </tradepoint_row></tradepoints></routetp>
	 */
	@Override
	protected void addRelateDataToImportDbTables(Node row) throws SQLException {
		// Each trade point is created before its own tasks, with one DAO insert per object.
		Element el = (Element) row;
		List<ImportRouteTradePoints> routeTps = getRouteTradePointsAndTasks(
				el.getElementsByTagName("tradepoints"), el);
		if (routeTps.size() > 0) {
			for (ImportRouteTradePoints tradePoint : routeTps) {
				routeTPsDao.create(tradePoint);
				if (tradePoint.tasks.size() > 0) { // btw if no task - it will
													// imported much faster
					for (ImportRouteTradePointTask task : tradePoint.tasks) {
						routeTPsTasksDao.create(task);
					}
				}
			}
		}
	}

	/**
	 * Reads only the first element in items and treats every child node of it as one trade point.
	 * An empty items list gives an empty result. For example, one tradepoints element with two
	 * tradepoint_row children yields two ImportRouteTradePoints, each with its own task list.
	 */
	protected List<ImportRouteTradePoints> getRouteTradePointsAndTasks(
			NodeList items, Element parent) {
		List<ImportRouteTradePoints> itemsToReturn = new ArrayList<ImportRouteTradePoints>();
		if (items.getLength() != 0) {

			getDataFromFields(parent, "number");
			//TODO: координация по GUID - это нормально??? но другого решения нет... Придется проверять может ли быть здесь двойное обновление.
			UUID routeGuidId = 	Utils.tryParseUUID( getDataFromFields(parent,"guid_id") );
			NodeList _items = items.item(0).getChildNodes();
			for (int i = 0; i < _items.getLength(); i++) {
				Node _tradePoint = _items.item(i);
				ImportRouteTradePoints tradePoint = new ImportRouteTradePoints();

				tradePoint.setRouteGuidId(routeGuidId);
				tradePoint.setRoute(String.valueOf(routeGuidId));
				// This trade point's GUID is set on each of its tasks in the same two forms,
				// linking tasks to their point.
				UUID   routeTpGuidId = Utils.tryParseUUID(getDataFromFields(_tradePoint,"guid_id"));
				tradePoint.setGuid_id(routeTpGuidId);
				tradePoint.setTradePointId(getDataFromFields(_tradePoint,"counterpart_code"));
		
				
				// The task list starts empty, so addRelateDataToImportDbTables can loop over it
				// even when the XML has no tradepointtasks element.
				tradePoint.tasks = new ArrayList<ImportRouteTradePointTask>();
				NodeList routeTpTasks = ((Element) _tradePoint)
						.getElementsByTagName("tradepointtasks");

				if (routeTpTasks.getLength() > 0) {
					// As with trade points, only the first tradepointtasks element is read, and
					// each of its child nodes becomes one task.
					NodeList _routeTpTask = routeTpTasks.item(0).getChildNodes();
					for (int tp_i = 0; tp_i < _routeTpTask.getLength(); tp_i++) {
						ImportRouteTradePointTask task = null;
						Node _tradePointTask = _routeTpTask.item(tp_i);
						task = new ImportRouteTradePointTask();	
						task.setTradePointGuidId(routeTpGuidId);
						task.setRouteTradePointId(String.valueOf(routeTpGuidId));
						task.setDescription(getDataFromFields(_tradePointTask,"description"));
						task.setTask(getDataFromFields(_tradePointTask,"task_code"));
						task.setGuidId(Utils.tryParseUUID(getDataFromFields(_tradePointTask,"guid_id")));
						task.setExecutedDate(Utils.tryParseLong(getDataFromFields(_tradePointTask,"execute_date")));
						tradePoint.tasks.add(task);
					}
				}
				itemsToReturn.add(tradePoint);
			}	
		}
		return itemsToReturn;
	}

	@Override
	protected void importDataFromTablesAdditionalSql(SQLiteDatabase db) {
		// Update actions run nothing here. Insert and UpdateAndInsert copy staged trade points
		// first and tasks second.
		if (actionType == ImportActionType.Update ) {
			//TODO: Пока ничего?
		}
		else
			if (actionType == ImportActionType.Insert
					|| actionType == ImportActionType.UpdateAndInsert) {
				db.execSQL(insertRouteTradePointsSql);
				db.execSQL(insertRouteTradePointTasksSql);
			}
	}
	
	/**
	 * Left empty, so neither the base check nor any reference check runs for routes.
	 */
	@Override
	protected void checkImportedData(SQLiteDatabase db) {
		//TODO: Добавить проверку на дублирование маршрутов.
	}	
	@Override
	protected ArrayList<ValueListTable> checkNotImportedData(SQLiteDatabase db, String sql){
		sql = sql.replace("{import_doc_tabl}", LiteErp.getDbHelper().getTableName(getImportSrcTable()));
		sql = sql.replace("{import_doc_items_tbl}", LiteErp.getDbHelper().getTableName(getRouteTradePoinImportTable()));
		return super.checkNotImportedData(db, sql);	
	}

}
