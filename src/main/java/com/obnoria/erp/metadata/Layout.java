package com.obnoria.erp.metadata;

/**
 * Resource ids of a metadata screen; 0 means not set.
 */
public class Layout {
	/**
	 * Android resource ids are never 0, so 0 always reads as not set until the setter is called.
	 */
	private int id;
	private int titleId;
	private int menuId;
	private int tableViewMenuId;

	public Layout() {
	}

	/**
	 * @return layout resource id
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return string resource id of the title
	 */
	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	/**
	 * @return options menu resource id
	 */
	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	/**
	 * @return context menu resource id of the table view
	 */
	public int getTableViewMenuId() {
		return tableViewMenuId;
	}

	public void setTableViewMenuId(int tableViewMenuId) {
		this.tableViewMenuId = tableViewMenuId;
	}
}
