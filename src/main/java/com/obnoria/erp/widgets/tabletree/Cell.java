package com.obnoria.erp.widgets.tabletree;

import android.view.Gravity;

/**
 * Cell - an abstract cell of the row.<br>
 * This class is base for all cell types.
 */
public abstract class Cell {

	int row = 0;

    /**
     * Coordinate of this Cell in parent row
     */
    int	x, y;

    /**
     * Width of this cell
     */
    int width;

    // Identifier of this cell
    int id;

    boolean wrapLine = false; // wrap text?
    int gravity = Gravity.LEFT; // text gravity
    boolean visible = true; // visible in parent row?
    /**
     * Fully transparent by default; HeaderView saves and restores this value around selection.
     */
    private int backgroundColor = 0x00000000;

    Cell(int id) {
        this.id = id;
    }

    // copy constructor
    Cell(Cell source) {
    	row = source.row;
        x = source.x;
        y = source.y;
        width = source.width;
        id = source.id;
        wrapLine = source.wrapLine;
        gravity = source.gravity;
        tag = source.tag;
        visible = source.visible;
    }

    private Object tag;

    public void setVisible( boolean visible ) {
        this.visible = visible;
    }

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
