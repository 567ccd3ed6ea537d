package com.quavera.smartbusiness.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.models.RouteAddTaskToTradePointsModel;
import com.obnoria.erp.activities.MultiSelectReference;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;

/**
 * Multi-select list of the trade points of one route (reference "ref_add_task_to_trade_points"),
 * opened by RouteDocumentActivity.addTaskToTradePoints. A click on a trade point adds the task to
 * it or removes it; the check box does the same for all trade points of the route. Trade points
 * that have the task are marked through the color_clmn column.
 */
public class RouteAddTaskToTradePointsReference extends MultiSelectReference {

	public static final String EXTRA_ROUTE_ID = "route_id";
	public static final String EXTRA_TASK_TO_ADD_ID = "task_to_add_id";
	public static final String EXTRA_TASK_TO_ADD_NAME = "task_to_add_name";

	@Override
	public RouteAddTaskToTradePointsModel getModel() {
		return (RouteAddTaskToTradePointsModel) super.getModel();
	}

	/**
	 * The intent is expected to carry extras. getLong returns 0 when the key is absent.
	 */
	private long getRouteId() {
		return getIntent().getExtras().getLong(EXTRA_ROUTE_ID);
	}

	private long getTaskToAddId() {
		return getIntent().getExtras().getLong(EXTRA_TASK_TO_ADD_ID);
	}

	/**
	 * The screen is titled with the name of the task being added.
	 */
	@Override
	protected void onCreateFromMetadata() {
		super.onCreateFromMetadata();
		setTitle(getIntent().getExtras().getString(EXTRA_TASK_TO_ADD_NAME));
	}

	/**
	 * Trade points are not created from this list.
	 */
	@Override
	protected void initializeAddMenuItem(ImageView menuAdd) {
		// Hidden so that no trade point can be created from this list.
		menuAdd.setVisibility(View.GONE);
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		super.onInitViews(savedInstanceState);
		final CheckBox addTaskToAll = (CheckBox) findViewById(R.id.cbAddTaskToAllTP);
		updateAddTaskToAllText(addTaskToAll);
		addTaskToAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state after the click decides the action: checked adds the task to every
				// trade point of the route, unchecked removes it. The text and the cursor are
				// refreshed so the label and row colors follow.
				getModel().setTaskToAllTp(addTaskToAll.isChecked(), getRouteId(), getTaskToAddId());
				updateAddTaskToAllText(addTaskToAll);
				getTableView().updateCursor(null);
			}
		});
	}

	private void updateAddTaskToAllText(CheckBox addTaskToAll) {
		addTaskToAll.setText(Utils.getLocaleString(addTaskToAll.isChecked()
				? R.string.remove_task_to_all_trade_poins_text : R.string.add_task_to_all_trade_poins_text));
	}

	/**
	 * The list shows the trade points of the route, not the reference joined with a document
	 * table, so the SQL comes from the model's route template.
	 */
	@Override
	protected void initTableView(Bundle savedInstanceState) {
		initColumnSettings();
		// The SQL depends on both the route and the task, so the rows and their colors belong to
		// this pair only.
		getTableView().setSql(getMetadata().getTableName(), getModel().getSQLTemplate(getRouteId(), getTaskToAddId()));
		getTableView().init(getTableState(savedInstanceState, getTableView()));
		// The color column is set after init, once the table view has its cursor.
		getTableView().getChildrenView().setBgColorColumn("color_clmn");
	}

	@Override
	public void onTableItemClick(int position, Cell columnNum, TableTreeChildrenView.ItemTag it) {
		// it.id is the clicked trade point. Its task state is toggled, and the reload updates its
		// color.
		getModel().invertTaskState(it.id, getTaskToAddId());
		getTableView().updateCursor(null);
	}
}
