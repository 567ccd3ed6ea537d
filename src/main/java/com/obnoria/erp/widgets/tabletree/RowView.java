/*
 * Draws one table row as a single custom view: each visible column setting becomes either a text
 * cell bound to a cursor column index or a checkbox cell with an id from 1000 up, laid out on one
 * or two lines. initViews must run first; it resets the width and fills the cell list and id map
 * through newCell. onMeasure then computes the line count, total width, row height and text
 * baseline once per fill. onDraw paints backgrounds, text, checkboxes and borders, and records
 * each cell's x and y, which hit tests and per-cell invalidation read afterwards.
 */
package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.obnoria.erp.data.ColumnSettings;

import java.util.ArrayList;
import java.util.List;

public class RowView extends View {

	private static final int MAX_LINES = 2;
	/**
	 * Line height in dp when the row spans two lines; a one-line row uses the larger of this and
	 * getMinHeight().
	 */
	private static final int ROW_HEIGHT_DP = 20;
	private static final int MIN_HEIGHT_DP = 32;
	/**
	 * Ids at or above this mark checkbox cells, while text cells use their cursor column index as
	 * id, so isDynamic and getColumnIndex tell the kinds apart by this bound.
	 */
	protected static final int FIRST_DYNAMIC_ID = 1000;
	/**
	 * One-pixel gap reserved after each cell and below each line for border strokes.
	 */
	private static final int borderWidthPixels = 1;

	/**
	 * Set by calcMeasures; a totalWidth of 0 marks the measures as stale, which initViews forces.
	 */
	private int totalRows;
	private int totalWidth;
	private int rowHeight;
	private int textYInRow;

	protected Cursor columnsCursor;
	protected TableColumnSettings columnsSettings;
	private TableTreeStyle style;
	
	private List<Cell> cells;
	private SparseArray<Cell> id2Cell;
	protected boolean showDynamicColumnItems = false;
	protected int dynamicCount = 0;
	float stretchScale0 = 1;
	float stretchScale1 = 1;

	public RowView(Context context, AttributeSet sets) {
		super(context, sets);
		style = new TableTreeStyle(getContext());
		initCells();
	}
	
	public RowView(Context context, TableTreeStyle style) {
		super(context);
		this.style = style;
		initCells();
	}

	private void initCells() {
		cells = new ArrayList<Cell>();
		id2Cell = new SparseArray<Cell>();
	}	

	public void showDynamicColumns(boolean show) {
		showDynamicColumnItems = show;
	}

	/**
	 * Stretch scales are read before fillWithData because newCell sizes each cell with them.
	 */
	public void initViews(TableColumnSettings columnsSettings, Cursor columnsCursor) {
		totalWidth = 0;
		this.columnsSettings = columnsSettings;
		this.columnsCursor = columnsCursor;
		
		stretchScale0 = columnsSettings.getStretchScale(0, getContext(), borderWidthPixels);
		stretchScale1 = columnsSettings.getStretchScale(1, getContext(), borderWidthPixels);

	    fillWithData();
	}

	/**
	 * Only visible columns get a cell. id2Cell and the dynamic count are reset here, so each fill
	 * starts from an empty mapping.
	 */
	protected void fillWithData() {
		cells.clear();
		id2Cell.clear();
		dynamicCount = 0;
		if (columnsSettings.getColumnsList() != null) {			
			for (ColumnSettings item : columnsSettings.getColumnsList()) {
				if (item.isVisible()) {
					Cell cell = newCell(item);
					if (cell != null) {
						cells.add(cell);
						id2Cell.put(cell.id, cell);						
					}
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int curX = 0;
		int curY = 0;

		int totalH = getTotalHeight();

		String text;

		// Both paints come from the style and are recolored here for each cell.
		Paint backgroundCellPaint = style.getDynamicBgPaint();
		Paint textPaint = style.getDynamicTextPaint();
		// A non-transparent default fills the whole view first and switches inner borders to the
		// black line paint.
		if (defaultBackground != Color.TRANSPARENT) {
			backgroundCellPaint.setColor(defaultBackground);
			canvas.drawRect(0, 0, totalWidth, totalH, backgroundCellPaint);			
		}

		canvas.drawLine(curX, curY, curX, curY + totalH, style.getLineViewPaint());
		curX += borderWidthPixels;

		// Cells are walked once per line in list order, which sets their left-to-right placement.
		for (int r = 0; r < totalRows; r++) {
			for (Cell cell : cells) {
				if (cell.row == r) {
					if (cell.getBackgroundColor() != Color.TRANSPARENT) {
						backgroundCellPaint.setColor(cell.getBackgroundColor());
						canvas.drawRect(curX, curY, curX + cell.width, curY + rowHeight, backgroundCellPaint);
					}
					if (cell instanceof TextCell) {
						TextCell tCell = (TextCell) cell;
						text = tCell.getText();
						if (text != null) {						
							textPaint.setColor(tCell.getColor());
							int typeface = tCell.getTypeface();
							// Bold maps to fake bold and italic to a -0.25 skew; zero clears both,
							// since the paint keeps its state between cells.
							if (typeface > 0) {
								textPaint.setFakeBoldText((typeface & Typeface.BOLD) != 0);
								textPaint.setTextSkewX((typeface & Typeface.ITALIC) != 0 ? -0.25f : 0);
							} else {
								textPaint.setFakeBoldText(false);
								textPaint.setTextSkewX(0);
							}

							int mw = cell.width;
							float[] mw1 = new float[1];
							// breakText counts the characters that fit in the cell width and
							// stores their measured width in mw1, which drives alignment; the rest
							// of the text is not drawn.
							int nchars = textPaint.breakText(text, true, mw, mw1);  

							int curX2 = calcX(curX, (int) mw1[0], cell);
							canvas.drawText(text, 0, nchars, curX2, curY + textYInRow, textPaint);
						}
					} else if (cell instanceof CheckBoxCell && showDynamicColumnItems && cell.visible) {
						Drawable cb;
						if (((CheckBoxCell) cell).isChecked()) {
							cb = style.getDrawableCheckBoxOn();
						} else {
							cb = style.getDrawableCheckBoxOff();
						}
						// Fits the drawable into a square of min(rowHeight, width), keeping its
						// aspect; a 48x48 drawable in a 40-pixel row and 100-pixel cell gets scale
						// 40/48, size 40x40, and is aligned as 40 wide.
						int maxSize = Math.min(rowHeight, cell.width);
						float scaleH = (float) maxSize / cb.getMinimumHeight();
						float scaleW = (float) maxSize / cb.getMinimumWidth();
						float scale = Math.min(scaleH, scaleW);
						int cbw = (int) (cb.getMinimumWidth() * scale);
						int cbh = (int) (cb.getMinimumHeight() * scale);
						int curX2 = calcX(curX, maxSize, cell);
						cb.setBounds(curX2, curY, curX2 + cbw, curY + cbh);
						cb.draw(canvas);
					}
					// Positions are recorded only while drawing; getCellByAbsCoords and
					// invalidate(Cell) read them.
					cell.x = curX;
					cell.y = curY;
					curX += cell.width;
					// Uses the light cell line only when neither the view nor this cell has a
					// background.
					if (defaultBackground == Color.TRANSPARENT && cell.getBackgroundColor() == Color.TRANSPARENT) {
						canvas.drawLine(curX, curY, curX, curY + rowHeight, style.getLineCellPaint());
					} else {
						canvas.drawLine(curX, curY, curX, curY + rowHeight, style.getBlackLinePaint());
					}
					curX += borderWidthPixels;
				}
			}
			curY += rowHeight;
			Paint paint;
			// The bottom edge of the last line uses the outer view paint.
			if (r == totalRows - 1) {
				paint = style.getLineViewPaint();
			} else if (defaultBackground != Color.TRANSPARENT) {
				paint = style.getBlackLinePaint();
			} else {
				paint = style.getLineCellPaint();
			}
			canvas.drawLine(0, curY, totalWidth, curY, paint);
			curX = borderWidthPixels;
			curY += borderWidthPixels;
		}

		curX = totalWidth - borderWidthPixels;
		canvas.drawLine(curX, 0, curX, totalH, style.getLineViewPaint());
	}
	
	/**
	 * CENTER splits the spare space and RIGHT puts all of it on the left; for a 100-pixel cell and
	 * 40-pixel text that gives curX+30 and curX+60.
	 */
	private int calcX(int curX, int textWidthOrCbWidth, Cell cell) {
		int curX2;
		switch (cell.gravity) {
		case Gravity.CENTER:
			curX2 = curX + (cell.width - textWidthOrCbWidth) / 2;
			break;
		case Gravity.RIGHT:
			curX2 = curX + cell.width - textWidthOrCbWidth;
			break;
		default:
			curX2 = curX;
			break;
		}
		return curX2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		calcMeasures();

		setMeasuredDimension(totalWidth, getTotalHeight());
	}

	private void calcMeasures() {
		// Runs only after initViews has reset totalWidth to 0, so measures are computed once per
		// fill.
		if (totalWidth == 0) {
			totalRows = 1;
			int lineWidth = (int) style.getLineCellPaint().getStrokeWidth();
			// Each line starts with one stroke width and adds width plus stroke per cell; cells of
			// 100 and 50 with a 1-pixel stroke give 1+101+51 = 153. The widest line becomes
			// totalWidth.
			int[] widths = new int[MAX_LINES];
			for (int i = 0; i < widths.length; i++) {
				widths[i] = lineWidth;
			}
			for (Cell cell : cells) {
				widths[cell.row] += cell.width + lineWidth;
				if (cell.row == 1 && totalRows == 1) {
					totalRows = 2;
				}
			}

			for (int i = 0; i < widths.length; i++) {
				if (widths[i] > totalWidth) {
					totalWidth = widths[i];
				}
			}


			// A one-line row is max(32, 20) dp by default, and each line of a two-line row is 20
			// dp; at scale 2 that is 64 and 40 pixels.
			if (totalRows == 1) {			
				rowHeight = (int) (style.getScale() * Math.max(getMinHeight(), totalRows * ROW_HEIGHT_DP) + 0.5f);
			} else {
				rowHeight = (int) (style.getScale() * ROW_HEIGHT_DP + 0.5f);
			}

			Rect bounds = new Rect();
			style.getDynamicTextPaint().getTextBounds("O", 0, "O".length(), bounds ); 
			// Half the row height plus half the height of O gives the baseline; a 40-pixel row and
			// a 14-pixel glyph give 27.
			textYInRow = rowHeight / 2 + (bounds.bottom - bounds.top) / 2;
		}
	}

	protected int getMinHeight() {
		return MIN_HEIGHT_DP;
	}
	
	/**
	 * Valid only after calcMeasures has run.
	 */
	protected int getTotalHeight() {
		return totalRows * (rowHeight + borderWidthPixels);
	}

	protected int getRowHeight() {
		return rowHeight;
	}

	/**
	 * Converts dp to pixels and then applies the stretch scale of the column's line; 100 dp at
	 * scale 1.5 with stretch 2 gives 150, then 300.
	 */
	private int calcWidth(ColumnSettings item) {
		int width = (int) (style.getScale() * item.getWidth() + 0.5f);
		if (item.isStretcheable()) {
			if (item.isFromNewLine()) {
				width = (int) (width * stretchScale1 + 0.5f);
			} else {
				width = (int) (width * stretchScale0 + 0.5f);
			}
		}
		return width;
	}
	
	protected Cell newCell(ColumnSettings item) {
		Cell cell;
		if (item.isDynamic()) {
			int widgetType = item.getWidgetType();
			// 11 is the checkbox widget type
			if (widgetType == 11) {
				cell = new CheckBoxCell(FIRST_DYNAMIC_ID + dynamicCount++);
			} else {
				throw new UnsupportedOperationException("Widget isn't supported: " + widgetType);
			}
		} else {
			cell = new TextCell(columnsCursor.getColumnIndex(item.getColumnName()));
		}
		cell.width = calcWidth(item);
		if (item.isFromNewLine()) {
			cell.row = 1;
		}
		switch (item.getAlign()) {
		case 1:
			cell.gravity = Gravity.CENTER;
			break;
		case 2:
			cell.gravity = Gravity.RIGHT;
			break;
		}
		return cell;
	}
	
	public int getDynamicWidgetCount() {
		return dynamicCount;
	}

	/**
	 * The nth checkbox has id FIRST_DYNAMIC_ID + n.
	 */
	public Cell getDynamicCell(int num) {
		if (num >= dynamicCount) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return findCellById(FIRST_DYNAMIC_ID + num);
	}	
	
	/**
	 * @param screenX absolute screen coordinate
	 * @param screenY absolute screen coordinate
	 * @return the cell under the point, or null
	 */
	public Cell getCellByAbsCoords(float screenX, float screenY) {
		// Strict comparisons leave points exactly on a cell edge unmatched.
		int[] location = new int[2];
		getLocationOnScreen(location);
		float x = screenX - location[0];
		float y = screenY - location[1];
		for (Cell c : cells) {
			if (x > c.x && x < c.x + c.width && y > c.y && y < c.y + rowHeight) {
				return c;
			}
		}
		return null;
	}
	
	public Cell findCellById(int id) {
		return id2Cell.get(id);
	}

	protected List<Cell> getCells() {
		return cells;
	}

	public static int getColumnIndex(Cell cell) {
		return (cell.id < FIRST_DYNAMIC_ID) ? cell.id : -1;
	}

	public static boolean isDynamic(Cell cell) {
		return cell.id >= FIRST_DYNAMIC_ID;
	}

	private int defaultBackground = Color.TRANSPARENT;

	/**
	 * Read on the next draw; this does not redraw by itself.
	 */
	public void setDefaultBackgroundColor(int color) {
		defaultBackground = color;
	}

	public void invalidate(Cell cell) {
		invalidate(cell.x, cell.y, cell.x + cell.width, cell.y + getRowHeight());
	}
}
