package com.obnoria.erp.widgets.tabletree;

/**
 * Dynamic cell drawn as a check box.
 */
public class CheckBoxCell extends Cell {

	/**
	 * Unchecked until setChecked is called.
	 */
	private boolean checked = false;

	/**
	 * Package-private, so only the tabletree package creates these cells.
	 */
	CheckBoxCell(int id) {
		super(id);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
