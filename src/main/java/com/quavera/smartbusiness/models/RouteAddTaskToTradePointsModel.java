/*
 * Manages links between one task and the trade points of one route document. getSQLTemplate builds
 * a query listing the route's trade points, where color_clmn is 1 when the task is already linked
 * to a point. getRoutrTps runs that query to collect the point ids. setTaskToAllTp clears the
 * task's links for those ids and, if asked, creates one link per point. invertTaskState adds or
 * removes a single link. Both write methods log SQL errors instead of rethrowing them.
 */
package com.quavera.smartbusiness.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.ReferenceModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RouteAddTaskToTradePointsModel extends ReferenceModel {

	public RouteAddTaskToTradePointsModel(Reference paramMetadata) {
		super(paramMetadata);
	}
	
	/**
	 * Collects the _id column of each row; a route with no trade points gives an empty list.
	 */
	private List<Long> getRoutrTps(long docId, long taskId){
		List<Long> routeTps = new ArrayList<Long>();
    	SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
    	Cursor cursor = db.rawQuery(getSQLTemplate(docId, taskId), null);
    	
    	try{
    		int routeTpIndex = cursor.getColumnIndex("_id");
    		if (cursor.moveToFirst()) {
        		do{
        			routeTps.add(cursor.getLong(routeTpIndex));
        		}while(cursor.move(1));
            }
		}finally{
			cursor.close();
		}

		return routeTps;
	}
	
	public void setTaskToAllTp(boolean setTask, long docId, long taskId){
		List<Long> routrTps = getRoutrTps(docId, taskId);
		try{
			List<Long> routeTps = routrTps;
			EmptyTableDao routeTpTaksDao = LiteErp.getOrmManager().getTableDaoInstance(
					RouteTradePointTask.class);
			
			// Deleting first means setTask=false removes the task from every point of the route,
			// while true leaves exactly one new link per point, even where links already existed.
			routeTpTaksDao.getDao().delete(
								routeTpTaksDao
								.getDao().queryBuilder().where().
									eq("task_id", taskId).and().
									in("route_trade_point_id", routeTps)
								.query());
			
			if (setTask){
				for(Long tpId : routeTps){
					routeTpTaksDao.getDao().create(new RouteTradePointTask(taskId, tpId).setGuidId(UUID.randomUUID()));
				}
			}
		}catch(Exception e){
			Logger.exception(e);
		}
	}
	
	public void invertTaskState(long routeTpId, long taskId){
		EmptyTableDao routeTpTaksDao = LiteErp.getOrmManager().getTableDaoInstance(
				RouteTradePointTask.class);
		try {
			List<EmptyTable> existTasks = routeTpTaksDao
					.getDao().queryBuilder().where().eq("task_id", taskId).and().eq("route_trade_point_id", routeTpId)
					.query();
			
			// With no link the method creates one. Otherwise it deletes every matching row, so
			// duplicate links are removed together.
			if(existTasks.size() == 0){
				routeTpTaksDao.getDao().create(new RouteTradePointTask(taskId, routeTpId));
			}else{
				routeTpTaksDao.getDao()
						.delete(
								routeTpTaksDao
										.getDao().queryBuilder().where()
										.eq("task_id",
												taskId)
										.and()
										.eq("route_trade_point_id",
												routeTpId).query());
			}
		} catch (SQLException e) {
			Logger.exception(e);
		}
	}

	
	/**
	 * docId and task_id are pasted into the SQL as numbers. For example, docId 5 and task 7 filter
	 * route_id = 5 and join links with task_id = 7, so a point gets color_clmn 1 when a matching
	 * link row has _id greater than 0.
	 */
	public String getSQLTemplate(long docId, long task_id) {
    	String whereStatment = "WHERE {table}.[{rout_field}] = {route_doc_id_val}"
		.replace("{table}", LiteErpOrmHelper.getTableName(RouteTradePoint.class))
		.replace("{rout_field}", "route_id")
		.replace("{route_doc_id_val}", String.valueOf(docId));
	
		Class<RouteTradePoint> routeTradePointClass = RouteTradePoint.class;
		
		String sqlRouteTp = ReferenceRelationSqlManager.GetSqlByTableclass(routeTradePointClass, whereStatment, "");
    	
    	String tpTpSqlTemplate = "select tp_tbl.*, case when tp_tsks_tbl.[_id] > 0 then 1 else 0 end as [color_clmn] " 
    			+ " from ({tp_tbl_sql}) as tp_tbl left join doc_route_trade_point_tasks as tp_tsks_tbl "
    			+ "on tp_tbl.[_id] = tp_tsks_tbl.[route_trade_point_id] and tp_tsks_tbl.[task_id] = {task_id}";
    	
    	tpTpSqlTemplate = tpTpSqlTemplate.replace("{tp_tbl_sql}", sqlRouteTp)
    	.replace("{task_id}", String.valueOf(task_id));
    	
		return tpTpSqlTemplate;
	}

}
