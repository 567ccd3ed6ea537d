/*
 * Renders the rows of a TableTreeLayout's cursor as an HTML table string, with a header row taken
 * from the column settings and one row per cursor record. The public entry points choose the
 * columns, optionally dropping some by column name, and hand off to the protected builder, which
 * walks the cursor from its first record to its last. An optional TemplateCreateListener can take
 * over a whole row or supply the markup for a single cell. When the listener is absent or
 * declines, the default formatting from Utils is used.
 */
package com.obnoria.erp.helpers;

import android.database.Cursor;

import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.util.ArrayList;
import java.util.List;

public class HtmlGenerator {
	
    /**
     * Rendering hooks: onCreatedRowTemplate appends its own row to result and returns true to
     * suppress the default row, and onCretaeFieldTemplate gets the default-formatted value and
     * returns the cell content, where null or empty keeps the default.
     */
    public interface TemplateCreateListener {
        boolean onCreatedRowTemplate(StringBuilder result, Cursor cursor, List<ColumnSettings> columns);

        String onCretaeFieldTemplate(Cursor cursor, ColumnSettings fieldSetting, String formatedFieldData);
    }
	
	/**
	 * Null by default, in which case every row and cell is rendered by this class alone.
	 */
	TemplateCreateListener templateListener;
	
	
	/**
	 * Returns this so the call can be chained with a getHtmmlTableTemplate call.
	 */
	public HtmlGenerator setCreateTemplateFieldListener(TemplateCreateListener listener){
			templateListener = listener;	
			return this;
	}

	
	/**
	 * Matches exceptColumn against getColumnName, not the display name; a null or empty list keeps
	 * all columns, the same as the single-argument overload.
	 */
	public String getHtmmlTableTemplate(List<String> exceptColumn, TableTreeLayout table){
		List<ColumnSettings> columns = table.getColumnSettings().getColumnsList();
		if(exceptColumn!=null && exceptColumn.size()!=0){
			List<ColumnSettings> newColumns = new ArrayList<ColumnSettings>();
			for(ColumnSettings column : columns){
				if(!exceptColumn.contains(column.getColumnName())){
					newColumns.add(column);
				}
			}
			return getHtmmlTableTemplate(table, newColumns);
		}else{
			return getHtmmlTableTemplate(table, columns);
		}
	}
	
	public String getHtmmlTableTemplate( TableTreeLayout table){
		List<ColumnSettings> columns = table.getColumnSettings().getColumnsList();
		return getHtmmlTableTemplate(table, columns);
	}
	
	
	protected String getHtmmlTableTemplate( TableTreeLayout table, List<ColumnSettings> columns){
		Cursor cursor = table.getCursor();
		
		StringBuilder result = new StringBuilder(  "<table>");
		
		result.append(getFormatedHeader(columns));
		
		result.append(  " <tbody>");
		
		
		// moveToFirst returns false on an empty cursor, so only the header and an empty tbody are
		// produced; move(1) returns false after the last row, which ends the loop.
		if (cursor.moveToFirst())
			do {
				if (templateListener==null || !templateListener.onCreatedRowTemplate(result, cursor, columns))
					result.append(getFormatedRow(cursor, columns));
				
			} while(cursor.move(1));
		
		result.append("</tbody></table>");
		
		
		return result.toString();
	}
	
	

	/**
	 * Header cells follow column order and skip columns that are not visible; they do not check
	 * whether the cursor has the column.
	 */
	private String getFormatedHeader(List<ColumnSettings> columns){
		StringBuffer result = new StringBuffer("<thead><tr>");
		
		for(int i=0;i<columns.size();i++)
			if (columns.get(i).isVisible()){
				result.append("<td>");
		    	result.append(columns.get(i).getDisplayName());
		    	result.append("</td>");
			}
    	result.append("</tr></thead>");
    	
    	return result.toString();
	}
	
	
	
	public String getFormatedRow(Cursor cr, List<ColumnSettings> columns) {
    	
    	final StringBuilder res = new StringBuilder();
    	res.append("<tr>");
    	
        for(int i=0;i<columns.size();i++){
        	ColumnSettings column = columns.get(i);
        	// getColumnIndex returns -1 when the cursor has no such column; those cells, and
        	// invisible ones, are left out of the row.
        	int nColumn = cr.getColumnIndex(column.getColumnName());
        	
        	if (nColumn!=-1 && column.isVisible()){
        		res.append("<td>");
        		
        		String cretedTemplate = null;
        		 if(templateListener!=null){
        			String data = Utils.getFormatData(column, cr, nColumn);
        			cretedTemplate = templateListener.onCretaeFieldTemplate(cr, column, data);
        		 }
        			
        		// Falls back to the default formatting when there is no listener or when it
        		// returned null or an empty string.
        		if (Utils.isNullOrEmpty(cretedTemplate))
        			cretedTemplate = Utils.getFormatData(column, cr, nColumn);
        		
        		res.append(cretedTemplate);
        		res.append("</td>");
        			
        	}
        }
        
        res.append("</tr>");

        return res.toString();
        
    }
}
