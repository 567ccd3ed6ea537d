package com.obnoria.erp.models;

import android.database.Cursor;

import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.Report;

import java.util.Date;

/**
 * Model of report, that uses table as data source 
 */
public abstract class ReportTableModel extends ReportModel {

	public ReportTableModel(MetadataBase metadata) {
		super(metadata);
	}

	@Override
	public Report getMetadata() {
		return (Report) super.getMetadata();
	}

	/**
	 * Get SQL template for register table for report
	 * 
	 * @return
	 */
	public abstract String getSQLTemplate();

	/**
	 * Get SQL parent template (sql for parent not hierarchy items) for
	 * hierarchy items report
	 * 
	 * @return
	 */
	public String getSQLParentTemplate() {
		return "";
	}

	/**
	 * Get SQL template for hierarchy items
	 * 
	 * @return
	 */
	public String getSQLNotHierarhyTemplate() {
		return "";
	}

	/**
	 * Sum the given fields of cursor rows within the date range
	 * 
	 * @param dateFrom
	 * @param dateTill
	 * @param c
	 * @param fields
	 *            - parsed
	 * @return null if the cursor is empty
	 */
	public static ReportResults getReport(Date dateFrom, Date dateTill, Cursor c, String[] fields) {
		// Returns null for an empty cursor, while a non-empty cursor with no rows in range gives
		// count 0.
		if (!c.moveToFirst()) return null;
		int dateTimeI = c.getColumnIndexOrThrow("date_time");
		int[] rows = new int[fields.length];
		double[] values = new double[fields.length];
		int i = 0;
		for (String s : fields) {
			// Fields missing from the cursor get index -1 and are skipped when summing, leaving
			// their value 0.
			rows[i++] = c.getColumnIndex(s);
		}
		int count = 0;
		do {
			long date = c.getLong(dateTimeI);
			// Both ends of the range are inclusive; continue in a do-while still moves to the next
			// row.
			if (date<dateFrom.getTime() || date>dateTill.getTime()) continue;
			for (i=0; i<rows.length; i++) {
				if (rows[i]>=0) values[i]+=c.getDouble(rows[i]);
			}
			count++;
		} while (c.moveToNext());
		ReportResults transfer = new ReportResults();
		transfer.count = count;
		transfer.values = values;
		return transfer; 
	}
	
	/**
	 * Get minimal date of the cursor
	 * 
	 * @param c
	 * @return
	 */
	public static long GetMinDate(Cursor c) {
		// An empty cursor, or one whose dates are all later than now, yields the current time.
		if (!c.moveToFirst()) return System.currentTimeMillis();
		long date = System.currentTimeMillis();
		int dateTimeI = c.getColumnIndexOrThrow("date_time");
		do {
			long d = c.getLong(dateTimeI);
			if (d<date) date = d;
		} while (c.moveToNext());
		return date;
	}

	// =============================================== Beans ===================================================
	/**
	 * Data class -- Container of report's data
	 */
	public static class ReportResults {
		public int count;
		public double[] values;
	}
}
