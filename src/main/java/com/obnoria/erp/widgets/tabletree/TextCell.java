package com.obnoria.erp.widgets.tabletree;

/**
 * Cell showing a text with its own color and typeface style.
 */
public class TextCell extends Cell {

	private String text;
	/**
	 * A new cell has null text, the style's default color and a normal typeface.
	 */
	private int color = TableTreeStyle.getDefaultTextColor();
	/**
	 * Typeface style bits (Typeface.BOLD, Typeface.ITALIC), 0 is normal.
	 */
	private int typeface = 0;

	TextCell(int id) {
		super(id);
	}

	// copy constructor
	TextCell(Cell source) {
		super(source);
		// A source of another Cell type copies only the Cell part; text, color and typeface keep
		// their defaults.
		if (source instanceof TextCell) {
			TextCell textSource = (TextCell) source;
			text = textSource.text;
			color = textSource.color;
			typeface = textSource.typeface;
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getTypeface() {
		return typeface;
	}

	public void setTypeface(int typeface) {
		this.typeface = typeface;
	}
}
