/*
 * Describes one sub-table of a document: its name, row class, view and menu ids, and optional
 * presenter and model classes. The model and presenter are built by reflection, so each class must
 * declare a constructor taking this SubTable (the presenter's also takes the activity). The model
 * is built on first request. The presenter exists only after initializeSubTablePresenter has
 * succeeded.
 */
package com.obnoria.erp.metadata;

import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.models.SubTableModel;
import com.obnoria.erp.models.SubTablePresenter;

public class SubTable {
	private Class<? extends EmptyTable> tableClass;
	private String name;
	private int menuId;
	private int tableTreeViewId;
	private Class<? extends SubTablePresenter> presenterClass;
	private Class<? extends SubTableModel> modelClass;
	private SubTableModel model;
	private SubTablePresenter subTablePresenter;

	public SubTable(
			String name,
			Class<? extends EmptyTable> tableClass,
			int tableTreeViewId,
			int menuId,
			Class<? extends SubTablePresenter> presenterClass,
			Class<? extends SubTableModel> modelClass) {
		this.name = name;
		this.tableClass = tableClass;
		this.menuId = menuId;
		this.tableTreeViewId = tableTreeViewId;
		this.presenterClass = presenterClass;
		this.modelClass = modelClass;
	}
	
	/**
	 * Builds the model once, through the model class's constructor taking this SubTable. If that
	 * fails, the error is logged and null is returned, and since model stays null the next call
	 * tries again.
	 */
	public SubTableModel getModel() {
		if (modelClass != null && model == null) {
			try {
				model = modelClass.getDeclaredConstructor(SubTable.class).newInstance(this);
			} catch (Exception e) {
				Logger.exception("ERROR_WHEN_CREATE_MODEL_FOR_SUB_TABLE_" + name, e);
			}	
		}
		
		return model;
	}
	
	
	public boolean hasPresenter() {
		return presenterClass != null;
	}
	
	/**
	 * Each call builds a fresh presenter and replaces any earlier one. If construction fails, the
	 * error is logged and the previous presenter, possibly null, is kept.
	 */
	public void initializeSubTablePresenter(MetadataBaseActivity activity) {
		try {
			if (hasPresenter()) {
				subTablePresenter = presenterClass.getDeclaredConstructor(SubTable.class, MetadataBaseActivity.class).newInstance(this, activity);
			}	
		} catch (Exception e) {
			Logger.exception("ERROR_WHEN_CREATE_PRESENTER_INSTANCE_SUB_TABLE_" + name, e);
		}
	}
	
	public Class<? extends SubTablePresenter> getPresenterClass() {
		return presenterClass;
	}
	
	/**
	 * Changing the class does not touch a presenter already built; initializeSubTablePresenter
	 * must run again for the new class to take effect.
	 */
	public void setPresenterClass(
			Class<? extends SubTablePresenter> presenterClass) {
		this.presenterClass = presenterClass;
	}
	
	/**
	 * Returns null until initializeSubTablePresenter has built a presenter.
	 */
	public SubTablePresenter getSubTablePresenter() {
		SubTablePresenter subTablePresenter = null; 
		try {
			subTablePresenter = this.subTablePresenter;
		} catch (Exception e) {
			Logger.exception("ERROR_WHEN_CREATE_PRESENTER_INSTANCE_SUB_TABLE_" + name, e);
		}
		return subTablePresenter;
	}
	
	public String getName() {
		return name;
	}

	public Class<? extends EmptyTable> getTableClass() {
		return tableClass;
	}

	public int getTableTreeViewId() {
		return tableTreeViewId;
	}

	public int getMenuId() {
		return menuId;
	}
}
