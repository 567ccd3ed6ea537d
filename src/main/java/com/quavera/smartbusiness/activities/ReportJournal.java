package com.quavera.smartbusiness.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.quavera.smartbusiness.Constants;
import com.quavera.smartbusiness.R;
import com.obnoria.erp.activities.MetadataWithTableViewActivity;
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.metadata.Report;
import com.obnoria.erp.models.ReportTableModel;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

/**
 * Report shown as a table view (R.id.table_view) whose rows come from the SQL template of a
 * ReportTableModel. Subclasses set their own SQL, totals and filters; the table state is kept in
 * the session like the one of references and journals.
 */
public class ReportJournal extends MetadataWithTableViewActivity<ReportTableModel, Report>
		implements TableTreeLayout.Listener {

	@Override
	public ReportTableModel getModel() {
		return super.getModel();
	}

	@Override
	public Report getMetadata() {
		return super.getMetadata();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The assistant dialog is requested on every creation, after the base setup, unless the
		// key is null.
		showAssistentDialog();
	}

	@Override
	protected void onCreateFromMetadata() {
		super.onCreateFromMetadata();
		// A subclass that sets no model or no layout fails here, with a message naming which one
		// is missing.
		if (getModel() == null)
			throw new NullPointerException("Report model isn't set");
		if (getLayoutId() == 0)
			throw new NullPointerException("Report layout isn't set");
	}

	/**
	 * Key of the help (assistant) dialog shown when the report opens; null shows none.
	 */
	protected String getAssistentDialogKey() {
		// The financial results assistant is the default. Subclasses return their own key, or null
		// to show nothing.
		return Constants.Keys.AssistentDialogsKeys.FIN_RESULTS_ASSISTANT;
	}

	private void showAssistentDialog() {
		String key = getAssistentDialogKey();
		if (key != null) {
			LiteErp.getConfiguration().getAssistenDialogManager().showDialog(false, key, this, null);
		}
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		View view = findViewById(R.id.table_view);
		// Any view other than a TableTreeLayout is rejected here instead of failing later on the
		// cast.
		if (view != null && !(view instanceof TableTreeLayout))
			throw new IllegalArgumentException("tableView must be instance of TableTreeLayout");
		setTableView((TableTreeLayout) view);
		getTableView().setListener(this);

		initTableView(savedInstanceState);
	}

	/**
	 * Column settings and SQL are set before init, which restores the saved state and loads the
	 * cursor.
	 */
	protected void initTableView(Bundle savedInstanceState) {
		initColumnSettings();
		setTableViewSql();
		getTableView().init(getTableState(savedInstanceState, getTableView()));
		// The context menu is registered only when a menu id exists. onCreateContextMenu checks
		// the same id before inflating.
		if (getTableViewMenuId() != 0)
			registerForContextMenu(getTableView().getChildrenView());
	}

	/**
	 * Plain (not hierarchical) list of the model's SQL, named after the report.
	 */
	protected void setTableViewSql() {
		getTableView().setSql(getMetadata().getName(), getModel().getSQLTemplate());
	}

	@Override
	public void onFilterDialogInit(FilterTableDialog filterDialog) {
	}

	@Override
	public void onTableItemClick(int position, Cell cell, TableTreeChildrenView.ItemTag it) {
	}

	@Override
	public void onTableCellDataBinding(Cell cell, TableTreeChildrenView.ItemTag it, Cursor cursor) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		// Settings, hierarchy and filter are handled here and return true. All other ids go to the
		// base class.
		if (itemId == R.id.settings) {
			getTableView().getSettingsColumnManager().showDialog(null);
		} else if (itemId == R.id.hierarchy) {
			getTableView().switchHierarchy();
		} else if (itemId == R.id.filter) {
			getTableView().showFilterDialog();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (getTableViewMenuId() != 0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(getTableViewMenuId(), menu);
		}
	}

	@Override
	protected void onDestroyViews() {
		// The state is saved with a null bundle, the view is finished, then dropped. The null
		// check makes a repeated call do nothing.
		if (getTableView() != null) {
			saveTableState(getTableView(), null);
			getTableView().finish();
			setTableView(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The table state goes into outState before the base class saves its own.
		saveTableState(getTableView(), outState);
		super.onSaveInstanceState(outState);
	}
}
