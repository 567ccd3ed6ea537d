/*
 * Builds a CSV export of a journal's documents, optionally joined with their item rows, and can
 * mark documents as sent. getExportContentAsCsv loads the stored column settings for the journal
 * and document layouts and sorts them. It then writes a header and runs the journal model's SQL,
 * wrapped in a raw items-join template when the document has an items sub-table. Each cursor row
 * becomes one CSV line. With ExportNewData and a Sendable model, only rows with send_status 0 are
 * selected; updateExportStatus sets send_status to 1 on every row of the document table. getRows
 * reads the separator, sub-table and column settings that getExportContentAsCsv assigns first.
 */
package com.quavera.smartbusiness.addons.managers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTableTable;
import com.quavera.smartbusiness.models.Sendable;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.dao.ColumnSettingsModel;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.JournalModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExportManager {

	protected Journal journalToExport;
	protected JournalModel journalModel;
	protected List<ColumnSettings> docColumnsSettings;
	protected List<ColumnSettings> docItemsColumnsSettings;
	private ColumnSettingsModel settingsModel;
	/**
	 * Defaults to a comma; each export call replaces it with its argument.
	 */
	protected String csvSeparator;

	/**
	 * Used in the new-data WHERE clause and the send_status update.
	 */
	protected String docTblName;
	/**
	 * Set on each export call; null when the document has no items sub-table, which switches off
	 * item columns and range-based column lookup.
	 */
	protected SubTable docItemsSubTable;
	protected ExportDataType exportDataType;

	public ExportManager(Journal journalToExport, ExportDataType exportDataType) {
		this.journalToExport = journalToExport;
		this.settingsModel = new ColumnSettingsModel();
		this.exportDataType = exportDataType;
		docTblName = LiteErpOrmHelper.getTableName(journalToExport.getDocument().getTableClass());
		csvSeparator = ",";
	}

	public String getExportContentAsCsv(String csvSeparator) {
		this.csvSeparator = csvSeparator;
		docItemsSubTable = getItemsSubTable(journalToExport.getDocument().getSubTables());
		// With no items sub-table the name is empty, so the items settings lookup below uses just
		// "temp_db_".
		String docItemsTblName = (docItemsSubTable != null) ?
				LiteErpOrmHelper.getTableName(docItemsSubTable.getTableClass()) : "";

		// Settings are keyed by the layout's resource entry name plus the table name; item columns
		// are stored under a "temp_db_" prefixed table name.
		docColumnsSettings = settingsModel.getRowSettings(
				LiteERPActivity.getActivity().getResources().getResourceEntryName(journalToExport.getLayout().getId()), docTblName);
		docItemsColumnsSettings = settingsModel.getRowSettings(
				LiteERPActivity.getActivity().getResources().getResourceEntryName(journalToExport.getDocument().getLayout().getId()), "temp_db_" + docItemsTblName);

		// Header and rows both iterate these same sorted lists, which keeps each value under its
		// header.
		Collections.sort(docColumnsSettings);
		Collections.sort(docItemsColumnsSettings);
		// Every header name is followed by the separator. Document columns A, B and item column C
		// give "A,B,C,". Document headers skip hidden columns; item headers include them, as the
		// item row values do.
		String tmp = getFormatedHeader(
				docColumnsSettings, false, Arrays.asList("_id", "send_status"));
		if (docItemsColumnsSettings.size() > 0)
			tmp += getFormatedHeader(
					docItemsColumnsSettings, true, Arrays.asList("_id", "item_id", "doc_id"));
		journalModel = (JournalModel) MetadataHelper.createModelInstance(journalToExport);
		String sqlToRetriveExport = journalModel.getSQLTemplate();

		if (docItemsSubTable != null) {
			// The journal SQL is inserted as the {doc_tbl_sql} placeholder and the items table
			// name as {items_tbl}.
			sqlToRetriveExport = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_export_items_docs).
					replace("{doc_tbl_sql}", sqlToRetriveExport).replace("{items_tbl}", docItemsTblName);
		}
		String rows = getRows(getWhereSql(sqlToRetriveExport));
		return tmp + "\n" + rows;
	}

	protected String getWhereSql(String sqlToSetWhere) {
		// The filter applies only to new-data exports of Sendable models. It is inserted right
		// before "ORDER BY", so the SQL must contain that text; otherwise indexOf gives -1 and
		// substring throws. For example, "SELECT * FROM docs ORDER BY date" becomes "SELECT * FROM
		// docs  WHERE docs.[send_status] = 0 ORDER BY date".
		if (exportDataType == ExportDataType.ExportNewData && Utils.checkClassHierarchy(journalToExport.getDocument().getModelClass(), Sendable.class)) {
			String whereStatemant = " WHERE {doc_tbl}.[{export_field}] = 0 ".
					replace("{export_field}", "send_status").
					replace("{doc_tbl}", docTblName);
			int appendIndex = sqlToSetWhere.indexOf("ORDER BY");
			final String firstPartSql = sqlToSetWhere.substring(0, appendIndex);
			final String secondPartSql = sqlToSetWhere.
					substring(appendIndex, sqlToSetWhere.length());
			sqlToSetWhere = firstPartSql + whereStatemant + secondPartSql;
		}
		return sqlToSetWhere;
	}

	public void updateExportStatus() {
		try{
		SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
		// No WHERE clause, so every document in the table is marked, not only the exported rows.
		// Any error is silently ignored.
		String updateSql = "update {tbl_to_update} set {export_field} = {export_val}".
				replace("{tbl_to_update}", docTblName).
				replace("{export_field}", "send_status").replace("{export_val}", "1");
		db.execSQL(updateSql);
		}catch (Exception ex) {}
	}

	protected String getRows(String sqlToRetriveExport) {
		SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
		Cursor exportCursor = db.rawQuery(sqlToRetriveExport, null);
		StringBuilder strToReturn = new StringBuilder();
		try {
			int countColumns = exportCursor.getColumnCount();
			List<String> strRows = new ArrayList<String>();
			if (exportCursor.moveToFirst()) {
				// The joined query marks the border with a "doc_separator" column: columns before
				// it belong to the document, and columns from it on belong to the item.
				int docEndDataIndex = exportCursor.getColumnIndex("doc_separator");
				do {
					strRows = getSortedRowData(exportCursor, docColumnsSettings, false, Arrays.asList("_id", "send_status"), 0, docEndDataIndex);
					strToReturn.append(Utils.Join(strRows.toArray(new String[0]), csvSeparator, "\"{content_to_replace}\""));

					// Each cursor row is one document/item pair, so a document with several items
					// is written once per item.
					if (hasSubTable()) {
						strRows = getSortedRowData(exportCursor, docItemsColumnsSettings, true, Arrays.asList("_id", "item_id", "doc_id"), docEndDataIndex, countColumns);
						strToReturn.append(csvSeparator).append(Utils.Join(strRows.toArray(new String[0]), csvSeparator, "\"{content_to_replace}\""));
					}
					strToReturn.append("\n");
				} while (exportCursor.move(1));
			}
		} finally {
			exportCursor.close();
		}
		return strToReturn.toString();
	}

	protected boolean hasSubTable() {
		return docItemsSubTable != null;
	}

	/**
	 * Builds one row's values in settings order. A column is skipped when it is missing from the
	 * cursor, hidden (unless showHidedColumns), or excluded, so the count matches the header only
	 * if every header column is found. Null values become "" and values containing a comma are
	 * quoted.
	 */
	private List<String> getSortedRowData(Cursor rowCursor, List<ColumnSettings> columnsList, boolean showHidedColumns, List<String> exceptsColumns, int fromRange, int toRange){
		List<String> dataToReturn = new ArrayList<String>();
		String data = "";
		for (int i = 0; i < columnsList.size(); i++) {
			ColumnSettings column = columnsList.get(i);
			String columnName = column.getColumnName();
			int columnIdx = -1;
			// In the joined query both tables can share names such as _id, so the lookup is
			// limited to this table's column range.
			if (hasSubTable())
				columnIdx = CursorMatematicHelper.getColumnIndexFromRange(rowCursor, columnName, fromRange, toRange);
			else
				columnIdx = rowCursor.getColumnIndex(columnName);

			if (columnIdx >= 0 && (column.isVisible() || showHidedColumns) &&
					(exceptsColumns == null || !exceptsColumns.contains(columnName))) {
				data = Utils.getFormatData(column, rowCursor, columnIdx);
				if (data == null) data = "";
				if (data.contains(",")) data = "\"" + data + "\"";
				dataToReturn.add(data);
			}
		}
		return dataToReturn;
	}

	private String getFormatedHeader(List<ColumnSettings> columnsList, boolean showHidedColumns, List<String> exceptsColumns) {
		StringBuffer header = new StringBuffer("");
		String headerName = "";
		for (int i = 0; i < columnsList.size(); i++) {
			headerName = columnsList.get(i).getDisplayName();
			if (!exceptsColumns.contains(columnsList.get(i).getColumnName())
					&& (columnsList.get(i).isVisible() || showHidedColumns)) {
				if (headerName.contains(",")) headerName = "\"" + headerName + "\"";
				header.append(headerName).append(csvSeparator);
			}
		}
		return header.toString();
	}


	/**
	 * Returns the first sub-table whose class derives from ItemsDocumentTableTable, or null when
	 * there is none.
	 */
	protected SubTable getItemsSubTable(List<SubTable> subTables) {
		if (subTables != null && subTables.size() > 0)
			for (SubTable subTable : subTables) {
				if (Utils.checkClassHierarchy(subTable.getTableClass(), ItemsDocumentTableTable.class))
					return subTable;
			}
		return null;
	}


	protected void startExport() {
	}

	public static enum ExportDataType {
		ExportAllData, ExportNewData;
	}
}
