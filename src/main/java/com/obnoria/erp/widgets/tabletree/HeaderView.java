/*
 * Header row whose cells show the column display names in white and centered, each cell tagged
 * with its column name. Only the attribute-set constructor enables long clicks, installs touch
 * handling and sets the header background. A touch down highlights the cell under the finger
 * through setSelection, a long press becomes the view's long click, and any finger-up the detector
 * does not handle clears the highlight. The selection keeps one saved background, so the old cell
 * must be restored before a new one is painted.
 */
package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.obnoria.erp.data.ColumnSettings;

/**
 * Header view.
 * 
 */
public class HeaderView extends RowView {
	private Cell selectedCell;
	/**
	 * Holds the background the selected cell had before it was highlighted; clearSelection puts it
	 * back.
	 */
	int prevCellBackground;
	private static final int SELECT_BG_COLOR = 0xFFCCCCCC;
    private static final int TEXT_COLOR = Color.WHITE;

    private static final int BG_COLOR = Color.rgb(119, 119, 51);
    public HeaderView(Context context, TableTreeStyle tableTreeStyle) {
		super(context, tableTreeStyle);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(true);
        initTouchListener( this );

        setDefaultBackgroundColor(BG_COLOR);
	}

	@Override
	protected Cell newCell(ColumnSettings column) {
		Cell cell = super.newCell(column);

        if (!( cell instanceof TextCell )) {
            // Non-text cells from the base class are rebuilt as text cells from the original cell,
            // so every header cell can carry a title.
            cell = new TextCell(cell);
        }

		TextCell textItem = (TextCell) cell;
        textItem.setText( column.getDisplayName() );
        textItem.setColor( TEXT_COLOR );

		cell.setTag(column.getColumnName());
		cell.gravity = Gravity.CENTER;

		return cell;
	}

	private void initTouchListener(View v) {
		final GestureDetector detector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
                        // Raw event coordinates are screen-based, which is why the
                        // absolute-coordinate lookup is used.
                        Cell cell = getCellByAbsCoords( e.getRawX(),
                                e.getRawY() );
						setSelection(cell);

						// Returning true claims the gesture, so the later events, including the
						// long press, keep reaching the detector.
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						performLongClick();
					}
				});

		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean selected = detector.onTouchEvent(event);
				// Any finger-up left unhandled by the detector drops the highlight with a redraw
				// and is still consumed.
				if (!selected && event.getAction() == MotionEvent.ACTION_UP) {
					clearSelection(true);
					selected = true;
				}
				return selected;
			}
		});
	}

	/**
	 * @param invalidate if {@code invalidate} is true, selection is redrawing.
	 * This param must be false in case, when current clearSelection is called
	 * from other setSelect
	 */
	public void clearSelection( boolean invalidate ) {
		if (selectedCell != null) {
			selectedCell.setBackgroundColor(prevCellBackground);
			if ( invalidate ) {
				invalidate( selectedCell );
			}
			selectedCell = null;
		}
	}

	/**
	 * Set selection.
	 * 
	 * @param cell cell to select, or null to clear selection
	 */
	public void setSelection(Cell cell) {
		// Selecting the current cell again does nothing, so its saved background is not
		// overwritten with the highlight color.
		if (selectedCell != cell) {
			if (selectedCell != null) {
				clearSelection( false );
			}
			if (cell != null) {
				prevCellBackground = cell.getBackgroundColor();
				cell.setBackgroundColor(SELECT_BG_COLOR);
				invalidate(cell);
			}

			selectedCell = cell;
		}

	}

	/**
	 * @return selected cell
	 */
	public Cell getSelection() {
		return selectedCell;
	}

}
