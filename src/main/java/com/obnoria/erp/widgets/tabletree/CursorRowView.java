/*
 * Fills a row's text cells from the current cursor row and can snapshot or restore their texts.
 * setCursorData walks the column settings, maps each column name to a cursor column index, and
 * uses that index as the cell id; it styles and fills only the text cells it finds. getCache
 * copies every text cell's text in cell-list order, and setFromCache writes them back in that same
 * order, so both calls must see the same cell list.
 */
package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.Utils;

import java.util.List;

public class CursorRowView extends RowView {

	public void setDefaultMarkedColor(int markedColor) {
		defaultMarkedColor = markedColor;
	}

	/**
	 * Zero means unset, in which case marked columns take the style's default marked color.
	 */
	protected int defaultMarkedColor;

	// init defaults in constructor only
	public CursorRowView(Context context, TableTreeStyle tableTreeStyle) {
		super(context, tableTreeStyle);
		initDefaultColor();
	}

	// init defaults in constructor only
	public CursorRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaultColor();
	}

	private void initDefaultColor() {
	}

	public void setCursorData(Cursor cursor, Integer typeface, int color,
			int rowColor, int[] markedColumns) {

		List<ColumnSettings> columnsSettings2 = columnsSettings.getColumnsList();

		for (int i = 0; i < columnsSettings2.size(); i++) {
			ColumnSettings defaults = columnsSettings2.get(i);

			// A column missing from the cursor gives -1 and is skipped.
			int columnIndex = cursor.getColumnIndex(defaults.getColumnName());
			if (columnIndex >= 0) {

				// The cursor column index doubles as the cell id, so a cell is found only when its
				// id equals that index.
				Cell item = findCellById(columnIndex);
				if (item != null && item instanceof TextCell) {
					TextCell textItem = (TextCell) item;

					// set font
					if (typeface != null) {
						textItem.setTypeface(typeface);
					}

					// set cell background color
					if (rowColor > 0) {
						textItem.setBackgroundColor(Utils
								.getColorRGB(rowColor));
					} else {
						textItem.setBackgroundColor(0x00000000);
					}

					// set cell text color
					if (color == 0 || color <= 0) {
						textItem.setColor(TableTreeStyle.getDefaultTextColor());
					} else {
						textItem.setColor(Utils.getColorRGB(color));
					}

					// isMarkedColumn could be used to change the text color of certain column
					if (isMarkedColumn(columnIndex, markedColumns)) {
						textItem.setColor(defaultMarkedColor != 0 ? defaultMarkedColor : TableTreeStyle.getDefaultMarkedColor());
					}

					// set value
					String value = Utils.getFormatData(defaults, cursor,
							columnIndex);
					textItem.setText(value);
				}
			}
		}
	}

	// wrap cell's values for caching
	static class Cache {
		private String[] values;

		public Cache(int size) {
			values = new String[size];
		}
	}

	/**
	 * @return cache of row values
	 */
	public Cache getCache() {
		Cache cache = new Cache(getCacheSize());
		addToCache(cache);

		return cache;
	}

	private int getCacheSize() {
		int size = 0;
		List<Cell> cellList = getCells();
		for (Cell cell : cellList) {
			if (cell instanceof TextCell) {
				size++;
			}
		}
		return size;
	}

	private void addToCache(Cache cache) {
		int idx = 0;
		List<Cell> cellList = getCells();
		for (Cell cell : cellList) {
			if (cell instanceof TextCell) {
				cache.values[idx++] = ((TextCell) cell).getText();
			}
		}
	}

	/**
	 * Set row values from {@code cache}.
	 * 
	 * @param cache
	 *            cache returned by method {@code getCache}
	 */
	public void setFromCache(Cache cache) {
		int idx = 0;
		List<Cell> cellList = getCells();
		for (Cell cell : cellList) {
			if (cell instanceof TextCell) {
				TextCell textCell = ((TextCell) cell);
				String cacheStr = "";
				// A cache taken when the row had no text cells is empty, so every text cell is
				// blanked instead of being read from the array.
				if (cache.values.length != 0) {
					cacheStr = cache.values[idx];
					idx++;
				}
				textCell.setText(cacheStr);
			}
		}
	}

	/**
	 * A null array means no column is marked, and the check is a linear scan.
	 */
	private boolean isMarkedColumn(int dbColumnIndex, int[] markedColumns) {
		if (markedColumns != null) {
			for (int index : markedColumns) {
				if (dbColumnIndex == index) {
					return true;
				}
			}
		}
		return false;
	}

}
