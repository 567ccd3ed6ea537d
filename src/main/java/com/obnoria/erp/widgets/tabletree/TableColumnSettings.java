/*
 * Holds the column settings of one table in a layout, reconciled with a cursor. Stored non-dynamic
 * settings whose column the cursor lacks are dropped, cursor columns without settings get
 * defaults, and the list is then sorted. It also reports whether any visible column starts a
 * second line and computes per-line stretch factors, caching each after the first call.
 */
package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.database.Cursor;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.dao.ColumnSettingsModel;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.Utils;

import java.util.Collections;
import java.util.List;

public class TableColumnSettings {
	private final static int LINES = 2;
	
	/**
	 * Computed once, so later changes to visibility or lines in the list are not reflected.
	 */
	private boolean isTwoLinesAnalyzed = false;
	private boolean isTwoLines;
	private float stretchScales[];
	private List<ColumnSettings> columnSettings; 
	
	public TableColumnSettings(int layoutId, String tableName, Cursor table){
		String layoutIdStr = LiteERPActivity.getActivity().getResources().getResourceEntryName(layoutId);		
		columnSettings = new ColumnSettingsModel().getRowSettings(layoutIdStr, tableName);
		
		compliteWithNotConfiguredColumnSettings(layoutId, tableName, table);
		
		Collections.sort(columnSettings);
		// A zero entry means that line's scale has not been computed yet.
		stretchScales = new float[LINES];
		for (int i = 0; i < LINES; i++) {
			stretchScales[i] = 0;
		} 
	}
	
	private void compliteWithNotConfiguredColumnSettings(int layoutId, String tableName, Cursor table){
		// Iterates backwards so removals do not shift indexes that are still to be visited.
		for (int i = columnSettings.size() - 1; i >= 0; i--){
			ColumnSettings column = columnSettings.get(i);
			if (!column.isDynamic() && table.getColumnIndex(column.getColumnName()) < 0) {
				columnSettings.remove(i);
			}			
		}
		
		for (String columnName : table.getColumnNames()) {
			//only one column by columnName
			if (columnSettings==null || columnSettings.size() == 0 || ColumnSettingsModel.getSettingsByColumnId(columnSettings, columnName) == null) {				
				String columnTitle = Utils.getStringResourceTextByResourceName(columnName);
				String layoutIdStr = LiteERPActivity.getActivity().getResources().getResourceEntryName(layoutId);
				// Takes the current list size as position, placing it after existing columns in
				// cursor order.
				ColumnSettings defaultSettings = new ColumnSettings(tableName,
																	layoutIdStr,
																	columnName,
																	columnSettings.size());
				defaultSettings.setDisplayName(columnTitle);
				
				columnSettings.add(defaultSettings);
			}
		}
		
	}
	
	public List<ColumnSettings> getColumnsList(){
		return columnSettings;
	}
	
	public ColumnSettings getColumn(String name) {
		if (columnSettings != null) {
			for (ColumnSettings item : columnSettings) {
				if (item.getColumnName().equals(name)) {
					return item;
				}
			}
		}
		return null;
	}
	
	public boolean isTwoLines(){
		if (!isTwoLinesAnalyzed)
		{
			isTwoLines = false;
			for (ColumnSettings item : columnSettings) {
				if (item.isVisible() && item.isFromNewLine()) {
					isTwoLines = true;
					break;
				}
			}
			isTwoLinesAnalyzed = true;
			return isTwoLines;
		}
		else {
			return isTwoLines;
		}
	}
	
	@Deprecated
	public float getStretchScale(int line, Context context, int borderWidthPixels) {
		float scale = stretchScales[line];
		if (scale == 0) {
			int totalW = context.getResources().getDisplayMetrics().widthPixels;
			float scaleFactor = context.getResources().getDisplayMetrics().density;
			int totalWidth = 0;
			int maxStretcheableWidth = 0;
			for (ColumnSettings item : columnSettings) {
				if (item.isVisible()) {
					int curWidth = (int) (item.getWidth() * scaleFactor + 0.5f) + borderWidthPixels;
					int lineNum = 0;
					if (item.isFromNewLine()) {
						lineNum = 1;
					}
					if (lineNum == line) {
						totalWidth += curWidth;
					}
					if (item.isStretcheable() && lineNum == line) {
						maxStretcheableWidth += curWidth;
					}
				}
			}
			if (maxStretcheableWidth != 0) {
				if (totalWidth < totalW) {
					scale = (float) (maxStretcheableWidth + (totalW - totalWidth)) / maxStretcheableWidth;
				} else {
					scale = 1;
				}
			}
			stretchScales[line] = scale;
		}
		return scale;
	}

}
