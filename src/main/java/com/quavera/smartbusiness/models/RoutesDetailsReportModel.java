/*
 * Builds a report with one row per task, joining routes to their trade points and tasks. Filter
 * dialog data becomes a where clause placed before the template's order by. getInfoString wraps
 * the filtered query in count queries and fills in a localized summary of total, executed and
 * not-executed tasks.
 */
package com.quavera.smartbusiness.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.dialogs.RouteReportFilterDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.models.ExportableModel;
import com.obnoria.erp.models.ReportTableModel;

import java.util.ArrayList;
import java.util.List;

public class RoutesDetailsReportModel extends ReportTableModel implements ExportableModel
{
	public RoutesDetailsReportModel(Report metadata)
	{
		super(metadata);
	}

	public String getSQLTemplate(RouteReportFilterDialog.RouteFilterData filterData)
	{		
		// A null filter returns the unfiltered template.
		String retval = getSQLTemplate();
		if(filterData != null)
		{
			List<String> lsFilters = new ArrayList<String>();
			
			// Each unset filter yields null, so only set filters join the clause. For example,
			// counterpart 5 and a dateFrom give " [counterpart__id] = 5 and [date_time] >= ...".
			Utils.appendIfDataNotNull(lsFilters, filterData.counterpart != null ? " [counterpart__id] = "+ filterData.counterpart.getId() : null);
			Utils.appendIfDataNotNull(lsFilters, filterData.task != null ? " [task__id] = "+ filterData.task.getId() : null);
			// Date values are added to the SQL as their raw string form.
			Utils.appendIfDataNotNull(lsFilters, filterData.dateFrom != null ? "[date_time] >= " + filterData.dateFrom : null);
			Utils.appendIfDataNotNull(lsFilters, filterData.dateTo != null ? "[date_time] <= " + filterData.dateTo: null);
			// Filtering for not executed also matches rows where is_executed is null; the clause is
			// parenthesized so the or stays inside it.
			Utils.appendIfDataNotNull(lsFilters, filterData.executeState != null ? "([is_executed] = " + (filterData.executeState ? 1 : "0 or is_executed is null") + ")" : null);
			// quotes are doubled so the agent name stays inside the string literal
			Utils.appendIfDataNotNull(lsFilters, filterData.executeAgent != null ? "[execute_agent_name] like '%" + filterData.executeAgent.replace("'", "''") + "%'" : null);
			
			// The where clause goes before the template's order by clause.
			String whereString = Utils.Join(lsFilters.toArray(new String[]{}), " and ", null);
			
			if(!Utils.isNullOrEmpty(whereString))
			{
				// lastIndexOf finds the template's own final order by, not one inside the
				// generated subqueries. So "... on ... order by r.[date_time] desc" becomes "...
				// on ... where <filters> order by r.[date_time] desc".
				int orderBy = retval.lastIndexOf("order by");
				retval = retval.substring(0, orderBy) + " where " + whereString + " " + retval.substring(orderBy);
			}
		}
		
		return retval;
	}
	
	public String getInfoString(RouteReportFilterDialog.RouteFilterData filterData)
	{		
		final String SUB_QUERY_EXEC_VALUE = "where [is_executed] = 1";
		// The filtered report becomes a subquery, and count(_id) counts its rows, one per task.
		// ifnull makes an empty result give 0.
		final String TASK_COUNT_TEMPLATE = "select ifnull(count(_id), 0) as [%s] from (%s) %s";
		
		// The double backslash puts a literal backslash between the three label-and-value pairs.
		final String FULL_STRING_TEMPLATE = "{total}{total_val}\\{total_exec}{total_exec_val}\\{total_not_exec}{total_not_exec_val}"; 
		
		String querySQL = getSQLTemplate(filterData);
		
		String val_all_sql = String.format(TASK_COUNT_TEMPLATE, "all_task", querySQL, "");
		// The executed condition filters the subquery's outer is_executed column, so it combines
		// with any dialog filters.
		String val_exec_sql = String.format(TASK_COUNT_TEMPLATE, "exec_task", querySQL, SUB_QUERY_EXEC_VALUE);
		
		RouteDocumentModel.RouteTasksInfo retval = new RouteDocumentModel.RouteTasksInfo();
		
		SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
		
		Cursor cursor = null;
		Cursor cursor_exec = null;
		
		try
		{
			cursor = db.rawQuery(val_all_sql, null);
			cursor_exec = db.rawQuery(val_exec_sql, null);
			
			if(cursor.moveToFirst()) retval.amount = cursor.getInt(0);
	
			if(cursor_exec.moveToFirst()) retval.executedAmount = cursor_exec.getInt(0);
			
			// For example, 10 rows with 4 executed give "{label}10\{label}4\{label}6" before the
			// labels are filled in.
			retval.notExecutedAmount = retval.amount - retval.executedAmount; 
		}
		finally
		{
			if(cursor != null) cursor.close();
			if(cursor_exec != null) cursor_exec.close();
		}
		
		return FULL_STRING_TEMPLATE.replace("{total_exec_val}", String.valueOf(retval.executedAmount)).
									replace("{total_val}", String.valueOf(retval.amount)).
									replace("{total_not_exec_val}", String.valueOf(retval.notExecutedAmount)).
									replace("{total}", Utils.getLocaleString(R.string.text_task_total)).
									replace("{total_exec}", Utils.getLocaleString(R.string.task_count_exec_text)).
									replace("{total_not_exec}", Utils.getLocaleString(R.string.task_count_not_exec_text));
	}

	@Override
	public String getSQLTemplate()
	{	
		// The inner joins drop routes that have no trade points and trade points that have no
		// tasks.
		final String BASE_TEMPLATE_SQL = "select r.[_id], r.[number], r.[name], r.[date_time], r.[execute_agent_name], r.[send_status], " +
										  "rtp.[counterpart__id], rtp.[counterpart_name], rtp.[counterpart_address], " +
										  "rtp_t.[task_name], rtp_t.[task__id], rtp_t.[is_executed] from doc_routes as r inner join ({rtp_sql}) as rtp on " +
										  "r.[_id] = rtp.[route_id] inner join ({rtp_t_sql}) as rtp_t on rtp.[_id] = rtp_t.[route_tp__id]  " +
										  "order by r.[date_time] desc, rtp.[counterpart_name], rtp_t.[task_name], rtp_t.[is_executed] asc";
		
		// Both subqueries are generated with empty conditions, so filtering happens only in the
		// outer where clause.
		String routes_tp = ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePoint.class, "", "");	
		
		String rtp_task = ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePointTask.class, "", "");

		return BASE_TEMPLATE_SQL.replace("{rtp_sql}", routes_tp).replace("{rtp_t_sql}", rtp_task);
	}
}
