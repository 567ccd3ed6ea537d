/*
 * Builds and runs a grouped query over the register's totals table and renders each result row
 * into a text template. Placeholders such as {table.column,format} in the template row choose
 * which columns of referenced tables are selected. Dimensions that have a filter become WHERE
 * equality conditions, the remaining dimensions are grouped, and resources are summed weighted by
 * direction. The RegisterModel supplies the dimension and resource column maps and the totals
 * table name, and the rendered rows are concatenated into one string.
 */
package com.obnoria.erp.models;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.SQLiteHelper.ForeignKeysRelations;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.models.RegisterModel.ReflectionField;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Model of stocks report
 */
public class StocksReportModel extends ReportModel {
	
	private RegisterModel registerModel;
	/**
	 * Maps a dimension field name to the value it must equal; filled by setFilter.
	 */
	private Map<String, String> filters;
	
	/**
	 * Group 1 is the column and group 4 the optional format, e.g. "{goods.name,r}" gives
	 * "goods.name" and "r", and "{qty}" gives "qty" and null.
	 */
	private static final String FIELD_REGEXP = "\\{((\\w|\\.)+)(,(\\w*))?\\}"; 

	public StocksReportModel(Report report) {
		super(report);
		registerModel = new RegisterModel(report.getRegister());
		filters = new HashMap<String, String>();
	}

	public RegisterModel getRegisterModel() {
		return registerModel;
	}

	private Set<String> getReportColumns(String tableRow) {
		Set<String> columns = new HashSet<String>();
		Pattern fieldPattern = Pattern.compile(FIELD_REGEXP);
		Matcher matcher = fieldPattern.matcher(tableRow);
		while (matcher.find()) {
			columns.add(matcher.group(1));
		}
		return columns;
	}
	
	public String getSqlTemplate(String tableRow) {		
		String sql = "SELECT " + 
			"{fields} FROM " +
				"{totals_table} {fk_joins} " +
			"{where} {group_by} {dimensions};";
		// Dimension and resource keys are field names; their column values are the names used in
		// SQL.
		Map<String, ReflectionField> dimensions = registerModel.getReflectionDimensions();
		Map<String, ReflectionField> resources = registerModel.getReflectionResources();
		Map<String, ForeignKeysRelations> from2fkr = SQLiteHelper.getFKRelations(registerModel.getTotalsTableName());

		Set<String> reportColumns = getReportColumns(tableRow);
	
		// prepare dimensions and fields SB
		StringBuilder dimensionsSB = new StringBuilder();
		StringBuilder fieldsSB = new StringBuilder();
		for (String key : dimensions.keySet()) {
			String fromColumn = dimensions.get(key).column;
			// FK relations are keyed by the totals table's source column, so a hit means this
			// dimension is a reference.
			ForeignKeysRelations fkr = from2fkr.get(fromColumn);
			if (fkr != null) {	// reference
				Map<String, SQLiteHelper.Column> columns = SQLiteHelper.getColumns(fkr.table);
				for (String column : columns.keySet()) {
					String withTable = fkr.table + "." + column;
					if (reportColumns.contains(withTable)) {
						// The alias joins table and column with "_" (goods.name becomes
						// goods_name), the same mapping getColumnIndexes uses to find it in the
						// cursor. Only referenced columns named in the template are selected.
						fieldsSB.append(withTable).append(" AS ").append(fkr.table).append("_").append(column).append(",");
					}
				}
			} else { // just field
				fieldsSB.append(fromColumn).append(",");
			}
			// A filtered dimension is fixed by WHERE, so it is left out of GROUP BY.
			if (filters.get(key) == null) {
				dimensionsSB.append(fromColumn).append(",");	// consider as dimension
			}
		}
		if (dimensionsSB.length() > 0) {
			dimensionsSB.deleteCharAt(dimensionsSB.length() - 1);
		}
		StringBuilder resourceSB = new StringBuilder();
		for (String key : resources.keySet()) {
			resourceSB.append("sum(").append(resources.get(key).column).append("*")
				.append("direction").append(") AS ").append(resources.get(key).column).append(",");
		}
		// Drops the trailing comma; with no resources the builder is empty and this call throws.
		resourceSB.deleteCharAt(resourceSB.length()-1);
		fieldsSB.append(resourceSB);
		
        // prepare join SB
		StringBuilder fkJoins = new StringBuilder();
		// Every foreign-key relation of the totals table is joined, whether or not its columns are
		// selected.
		for (ForeignKeysRelations fkr : from2fkr.values()) {
			fkJoins.append(" JOIN ").append(fkr.table).append(" ON ").append(fkr.from).append("=")
					.append(fkr.table).append(".").append(fkr.to);
		}

		// prepare where SB
		StringBuilder whereSB = new StringBuilder();
		if (filters.size() > 0) {
			whereSB.append(" WHERE ");
			Iterator<String> it = filters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String column = dimensions.get(key).column;
				whereSB.append(column).append("=").append(DatabaseUtils.sqlEscapeString(filters.get(key)));
				if (it.hasNext()) {
					whereSB.append(" AND ");
				}
			}
		}
		sql = sql.replace("{fields}", fieldsSB);
		sql = sql.replace("{totals_table}", registerModel.getTotalsTableName());
		sql = sql.replace("{fk_joins}", fkJoins);
		sql = sql.replace("{where}", whereSB);
		// GROUP BY is written only when at least one dimension is unfiltered; otherwise all rows
		// collapse into one sum.
		if (dimensionsSB.length() > 0)
			sql = sql.replace("{group_by}", "GROUP BY");
		else
			sql = sql.replace("{group_by}", "");			
		sql = sql.replace("{dimensions}", dimensionsSB);
		return sql;
	}
	
	public String fillTable(String tableRow) {
		SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
		Cursor c = db.rawQuery(getSqlTemplate(tableRow), null);
		
		Pattern fieldPattern = Pattern.compile(FIELD_REGEXP);
		Matcher matcher = fieldPattern.matcher(tableRow);
		StringBuilder sb = new StringBuilder();
		// Finding the column indexes uses up the matcher, which is why it is reset for each row.
		Map<String, Integer> column2index = getColumnIndexes(matcher, tableRow, c);
		while (c.moveToNext()) {
			StringBuffer tableRowPart = new StringBuffer();
			matcher.reset();
			while (matcher.find()) {
				String column = matcher.group(1);
				String format = matcher.group(4);			
				int fieldIndex = column2index.get(column);
				// A placeholder whose alias is not in the result has index -1 and stays in the
				// output as literal text.
				if (fieldIndex >= 0) {
					String data;
					if (format != null) {
						data = Utils.getFormatData(getType(format), c, fieldIndex);
					} else {
						data = c.getString(fieldIndex);
					}
					if (data == null) {
						data = "";
					}
					// quoteReplacement keeps "$" and "\" in the data from being read as group
					// references.
					matcher.appendReplacement(tableRowPart, Matcher.quoteReplacement(data));
				}
			}
			matcher.appendTail(tableRowPart);
			sb.append(tableRowPart);
		}
		c.close();
		return sb.toString();
	}
	
	// "r" - real, "d" - date, otherwise string
	private int getType(String format) {
		// "r" is checked first, so a format "rd" gives 2, "d" gives 3 and "s" gives 0.
		return format.contains("r") ? 2 : (format.contains("d") ? 3 : 0);
	}

	private Map<String, Integer> getColumnIndexes(Matcher matcher, String tableRow, Cursor c) {
		Map<String, Integer> column2index = new HashMap<String, Integer>();
		while (matcher.find()) {
			String column = matcher.group(1);
			String asColumn = column.replace('.', '_');		// mapping to result set 		
			column2index.put(column, c.getColumnIndex(asColumn));
		}
		return column2index;
	}
	
	/* ================================================== Filters control ================================================== */
	
	public void setFilter(String fieldName, String value) {
		// A null value removes the filter, so that dimension is grouped again on the next query.
		if (value == null) {
			filters.remove(fieldName);
		} else {
			filters.put(fieldName, value);
		}
	}
}
