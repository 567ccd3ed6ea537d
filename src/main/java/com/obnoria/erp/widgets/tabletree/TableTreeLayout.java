/*
 * Hosts a hierarchical table browser: it inflates a layout holding a breadcrumb list of parent
 * groups, a list of child rows, a column header, a filter panel and a by-name filter box, and
 * wires them together. Callers first supply SQL through one of the setSql variants and call
 * setColumnSettingsParams, then call init, which opens the views, restores a saved State and binds
 * column settings. Filters from the dialog, the panel or the name box all pass into filterData and
 * on to the children view, which reloads its cursor. getState and init(State) carry the parent
 * path, hierarchy mode and filter across recreation.
 */
package com.obnoria.erp.widgets.tabletree;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obnoria.erp.R;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.SqlCursorCahngedByCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the listener for its own filter panel, filter dialog and name filter, so all three
 * routes end in applyFilter or clearFilterData.
 */
public class TableTreeLayout extends RelativeLayout implements FilterPanel.Listener, FilterTableDialog.ActionListener, FilterByName.Listener {
	
	/**
	 * Extends the children-view listener, so the one object given to setListener serves both the
	 * children view and the dialog hook.
	 */
	public interface Listener extends TableTreeChildrenView.Listener {
		
		/**
		 * Called on each init after the filter fields are added, so the receiver can adjust the
		 * newly built dialog.
		 */
		void onFilterDialogInit(FilterTableDialog filterDialog);
		
	}
	
	/**
	 * Snapshot produced by getState and consumed by init; it implements Serializable so it can be
	 * written with Java serialization.
	 */
	public static class State implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Codes of the breadcrumb groups from the top down; null leaves the parents view's current
		 * list untouched on restore.
		 */
		public ArrayList<String> parentCodes;
		/**
		 * Group whose children are shown; when non-null it must still be the top parent code or an
		 * existing group row, or restore falls back to defaults.
		 */
		public String currentParent;
		public boolean hierarchyOff;
		public FilterData filterData;
		/**
		 * The filter is reapplied on restore only when this flag and filterData are both set;
		 * getState sets it from whether the children view currently has a filter.
		 */
		public boolean isFilterOn;
	}	
	
	private TableTreeParentsView parentsView;
	private TableTreeChildrenView childrenView;
	private HeaderView headerView;
	/**
	 * Kept from the five-argument setSql, which also hands it to the parents view as its per-code
	 * query.
	 */
	protected String parentSql;
	private Listener listener;
	/**
	 * Column-settings layout id from setColumnSettingsParams, handed to the children view and to
	 * the column manager.
	 */
	private int layoutId;
	/**
	 * Created lazily by getSettingsColumnManager and dropped after an accepted settings edit, so
	 * the next use builds a fresh one.
	 */
	private SettingsColumnManager columnManager;
	private FilterPanel filterPanel;
	private FilterByName filterByName;
	/**
	 * Last applied filter; it stays set after clearFilterData, which clears only the children
	 * view's filter.
	 */
	private FilterData filterData;
	/**
	 * Must be set before init, which throws if it is null.
	 */
	private Activity parentActivity;
	private FilterTableDialog filterDialog;
	/**
	 * When true the filter panel is shown even with no filter, and clearing the filter does not
	 * hide it.
	 */
	private boolean isFilterPanelVisibleAlways;
	/**
	 * Table name used by the column manager and by the group-existence check.
	 */
	private String mainTableName;

	public TableTreeParentsView getParentsView() {
		return parentsView;
	}

	public TableTreeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeLayoutContainer(context);
	}

	/**
	 * Wraps any query as a derived table aliased to tableName, and passes no top parent code or
	 * flat query. Example: tableName "items" and sql "select a from b" give "select * from (select
	 * a from b) as items".
	 */
	public void setSql(String tableName, String sql) {
		if (Utils.isNullOrEmpty(tableName)) {
			throw new IllegalArgumentException(
					"You try execute TableTreeLayout.setSql method with empty TableName param");
		}
		String s = "select * from (" + sql + ") as " + tableName;
		mainTableName = tableName;
		childrenView.setSqlData(tableName, s, null, null);
	}

	/**
	 * Lets the caller give the per-parent query, the flat query and the parents view's own query
	 * instead of templates built from a table name.
	 */
	public void setSql(String tableName, String sqlHierarchy, String sqlNoHierarchy,
			String topParentCode, String sqlParent) {
		mainTableName = tableName;
		parentSql = sqlParent;
		childrenView.setSqlData(tableName, sqlHierarchy, topParentCode, sqlNoHierarchy);
		parentsView.setSqlTemplate(sqlParent);
				
	}

	/**
	 * Resolves the table name from the ORM class and builds the standard templates through
	 * setSqlTable.
	 */
	public void setSqlDaoClass(Class<? extends EmptyTable> tableClass,
			String topParentCode) {
		setSqlTable(LiteErpOrmHelper.getTableName(tableClass), topParentCode);
	}
	

	/**
	 * Builds both templates around a custom select wrapped as a derived table: the hierarchical
	 * one filters the alias's parent column with a ? placeholder, the flat one keeps rows whose
	 * group column is 0. Example: alias "goods" yields "... WHERE goods.parent = ?" and "... WHERE
	 * goods."group" = 0".
	 */
	public void setSqlTableByCustomSqlTemplate(String mainTableName,String customSelect,
			String topParentCode) {
		if (Utils.isNullOrEmpty(mainTableName)) {
			throw new IllegalArgumentException(
					"You try execute TableTreeLayout.setSql method with empty TableName param");
		}
		String s = "select * from (" + customSelect + ") as " + mainTableName;
		this.mainTableName = mainTableName;
		String whereHierarhy = " WHERE {maintable}.{parent_column} = ?"
				.replace("{maintable}", mainTableName).
				replace("{parent_column}", "parent");
		String sqlTemplate = s + whereHierarhy;
		
		String whereWH = " WHERE  {maintable}.{group_column} = 0".replace("{maintable}", mainTableName)
			.replace("{group_column}", "\"group\"");
		String sqlTemplateWH = s + whereWH;
		
		childrenView.setSqlData(mainTableName, sqlTemplate, topParentCode,
				sqlTemplateWH);
		// The parents view looks rows up by code in the plain table, not through the custom
		// select.
		parentsView.setSqlTable(mainTableName);
	}

	/**
	 * Standard hierarchical setup: children are rows whose parent equals the current code, the
	 * flat view lists rows with group = 0, and the parents view looks rows up by code.
	 */
	public void setSqlTable(String tableName, String topParentCode) {
		mainTableName = tableName;
		String sqlTemplate = createSqlTemplate(tableName);
		String sqlTemplateWH = createSqlTemplateWithoutHierarchy(tableName); 
		childrenView.setSqlData(tableName, sqlTemplate, topParentCode, sqlTemplateWH);
		parentsView.setSqlTable(mainTableName);
	}
	
	/**
	 * Flat setup with no parent filter, no top parent code and no flat query; the parents view is
	 * left as it is.
	 */
	public void setSqlDaoClass(Class<? extends EmptyTable> tableClass) {
		mainTableName = LiteErpOrmHelper.getTableName(tableClass);
		String sqlTemplate = createSqlTemplateNotHierarchy(LiteErpOrmHelper.getTableName(tableClass));
		childrenView.setSqlData(mainTableName, sqlTemplate, null, null);
	}
	
	/**
	 * customSql is passed on as given, without wrapping or placeholders.
	 */
	public void setSqlDaoClassWithCustomSelect(Class<? extends EmptyTable> tableClass, String customSql) {
		mainTableName = LiteErpOrmHelper.getTableName(tableClass);
		childrenView.setSqlData(mainTableName, customSql, null, null);
	}
	
	public void setSqlTemplate(final Class<? extends EmptyTable> mainTableClass, String sqlTemplate, String topParentCode, 
			String sqlTemplateWithoutHierarchy) {
		mainTableName = LiteErpOrmHelper.getTableName(mainTableClass);
		childrenView.setSqlData(mainTableName, sqlTemplate, topParentCode, sqlTemplateWithoutHierarchy);
		parentsView.setSqlTable(mainTableName);
	}
	
	public void setSqlTemplate(String mainTable, String sqlTemplate, String topParentCode, 
			String sqlTemplateWithoutHierarchy) {
		mainTableName = mainTable;
		childrenView.setSqlData(mainTableName, sqlTemplate, topParentCode, sqlTemplateWithoutHierarchy);
		parentsView.setSqlTable(mainTableName);
	}

	/**
	 * Produces "SELECT * FROM t WHERE parent=?", whose single placeholder takes a parent code.
	 */
	public String createSqlTemplate(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ").append(tableName);
		sb.append(" WHERE ").append("parent").append("=?");
		return sb.toString();
	}
	
	public String createSqlTemplateNotHierarchy(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ").append(tableName);
		return sb.toString();
	}
	
	/**
	 * group is quoted because it is an SQL keyword; 0 is the value that checkGroupCodePresence
	 * does not count as a group.
	 */
	private String createSqlTemplateWithoutHierarchy(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ").append(tableName);
		sb.append(" WHERE ").append("\"group\"").append("=0");		
		return sb.toString();
	}

	/**
	 * Must be called before init.
	 */
	public void setColumnSettingsParams(Activity activity, int layoutSettingsId) {
		this.layoutId = layoutSettingsId;
		this.parentActivity = activity;		
	}

	public TableColumnSettings getColumnSettings() {
		return this.childrenView.getColumnSettings();
	}

	/**
	 * Inflates the shared layout into this view and links the parents and children views to each
	 * other, so breadcrumb clicks can move the children view and the children view can reach the
	 * breadcrumb.
	 */
	private void initializeLayoutContainer(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.tabletree, this);

		parentsView = (TableTreeParentsView) findViewById(R.id.parents);
		childrenView = (TableTreeChildrenView) findViewById(R.id.children);
		parentsView.setChildrenItemsView(childrenView);
		childrenView.setParentItemsView(parentsView);
		
		headerView = (HeaderView) findViewById(R.id.header);
		// A long press on a header cell opens the column settings dialog for the column tagged on
		// that cell; a press outside any cell does nothing but is still consumed.
		headerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				HeaderView hv = (HeaderView)v;
				Cell cell = hv.getSelection();
				if (cell != null) {
					getSettingsColumnManager().showDialog(cell.getTag().toString());
				}
				return true;
			}
		});
		filterPanel = (FilterPanel) findViewById(R.id.filter_panel);
		filterByName = (FilterByName) findViewById(R.id.filter_by_name);
		filterByName.setListener(this);
		filterPanel.setListener(this);
		
	}

	public TableTreeChildrenView getChildrenView() {
		return this.childrenView;
	}

	/**
	 * Order matters: both views are initialised and the dialog exists before restoreState requests
	 * a cursor, and only then are column settings bound and the header built from the current
	 * cursor. A null state starts at the top level with no filter.
	 */
	public void init(State state) {
		if (parentActivity == null) {
			throw new IllegalStateException("Parent activity isn't set. Did you forget call setColumnSettingsParams()?");
		}

		this.childrenView.init();
		this.childrenView.setProgressBar(findViewById(R.id.progress_bar));

		this.parentsView.init();
		filterDialog = new FilterTableDialog(parentActivity);
		filterDialog.setActionListener(this);
		restoreState(state == null ? getDefaultState(null) : state);
		
		this.childrenView.setLayoutId(this.layoutId);
		this.childrenView.bindColumnSettings();
		headerView.initViews(getColumnSettings(), childrenView.getCursor());
		
		filterDialog.addFilterFields(getColumnSettings().getColumnsList());
		if (this.listener != null) {
			this.listener.onFilterDialogInit(filterDialog);
		}
		 
		// The name box is offered only if the loaded cursor has a column called name, the column
		// the name filter targets.
		filterByName.showFilter(Arrays.asList(childrenView.getCursor().getColumnNames()).contains("name"));
	}
	
	/**
	 * isFilterOn follows whether a filter is passed, so a filter kept during a fallback stays
	 * active.
	 */
	private State getDefaultState(FilterData filterData) {
		State state = new State();
		state.currentParent = null;
		state.parentCodes = null;
		state.hierarchyOff = false;
		state.filterData = filterData;
		state.isFilterOn = state.filterData != null;
		return state; 		
	}
	
	
	/**
	 * Releases both views' database helpers and closes any open settings or filter dialog; reinit
	 * calls it before running init again.
	 */
	public void finish() {
		this.childrenView.finish();
		this.parentsView.finish();
		if (columnManager != null) {
			columnManager.closeDialog();
		}
		if (filterDialog != null && filterDialog.isShowing()) {
			filterDialog.dismiss();
		}
	}

	/**
	 * Rebuilds everything after a column settings change while keeping the adapter's settings:
	 * they are read before finish and init and put back afterwards, then the breadcrumb gets a new
	 * adapter so its cached rows are rebuilt.
	 */
	public void reinit() {
		getChildrenView().bindColumnSettings();
		TableTreeChildrenView.DataAdapter.Settings settings = childrenView.getAdapter().getSettings();
		finish();
		init(null);
		childrenView.getAdapter().setSettings(settings);
		parentsView.setNewAdapter();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
		this.childrenView.setListener(listener);
	}

	/**
	 * The dismiss listener rebuilds the view only when the settings were accepted; after a
	 * cancelled dialog the same manager is reused.
	 */
	public SettingsColumnManager getSettingsColumnManager() {
		if (this.columnManager != null) {
			return this.columnManager;
		}
		this.columnManager = new SettingsColumnManager(parentActivity, getChildrenView(),
				this.layoutId, getMainTableName());
		this.columnManager
				.setDissmissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (TableTreeLayout.this.columnManager.isSettingsOkEdited()) {
							rebindChildrensView();
							columnManager = null;
						}
					}

				});
		return this.columnManager;
	}
	
	/**
	 * True once the children view has an adapter; rebindChildrensView rebuilds only in that case.
	 */
	public boolean isValid() {
		return this.childrenView.getAdapter() != null;
	}
	
	protected void rebindChildrensView() {
		if (isValid()) {
			reinit();
		}
	}

	public String getMainTableName() {
		return mainTableName;
	}
	
	public void updateCursor(CursorUpdateListener listener) {
		this.childrenView.updateCursor(listener);
	}
	
	public void updateRow(long id) {
		this.childrenView.updateRow(id);
	}
	
	public void invalidateParentItems() {
		this.parentsView.invalidateItems();
	}
	
	public Cursor getCursor() {
		return childrenView.getAdapter().getCursor();
	}

	/**
	 * currentParent comes from the children view's selected parent, so restoring reopens that
	 * group.
	 */
	public State getState() {
		State state = new State();
		state.currentParent = this.childrenView.getSelectedParentCode();
		state.parentCodes = this.parentsView.getParents();
		state.hierarchyOff = this.childrenView.isHeararchyOff();
		state.filterData = this.filterData;
		if (childrenView.getFilter() != null) {
			state.isFilterOn = true;
		} else {
			state.isFilterOn = false;
		}
		return state;
	}
	
	/**
	 * A saved current parent that is neither the top code nor an existing group resets to defaults
	 * but keeps the saved filter. Example: a state whose currentParent row was deleted restores
	 * with parentCodes null, hierarchy on, and the filter active if one was saved.
	 */
	private void restoreState(State state) {
		if (	state.currentParent != null && !checkGroupCodePresence(state.currentParent) ) {
			state = getDefaultState(state != null ? state.filterData : null);
		}
		if (state.hierarchyOff) {
			parentsView.setVisibility(View.GONE);
		} else {
			parentsView.setVisibility(View.VISIBLE);
		}
		// The breadcrumb list is replaced rather than appended to, so restoring twice does not
		// duplicate codes.
		if (state.parentCodes != null) {
			parentsView.removeParentCodes();
			for(String code : state.parentCodes) {
				this.parentsView.addParentCode(code);
			}
		}
		
		this.filterData = state.filterData;
		if (this.filterData != null && state.isFilterOn) {
			showFilterPanel();
			childrenView.setFilter(this.filterData);
			// When the saved filter is on the name field, the name box shows its first value.
			if (this.filterData.checkFieldName("name")) {
				filterByName.setText(this.filterData.getFilterValues()[0], false);	
			}
		} else if (isFilterPanelVisibleAlways) {
			filterPanel.setVisibility(View.VISIBLE);
		}

		this.childrenView.setHierarchyOff(state.hierarchyOff);
		// Reopens the saved group if there is one, otherwise loads the default level.
		if (state.currentParent != null) {
			this.childrenView.updateCursor(state.currentParent, null);
		} else {
			childrenView.updateCursor(null);
		}
	}
	
	/**
	 * Optional query builder for the group check; when set, its SQL replaces the built lookup by
	 * code.
	 */
	private SqlCursorCahngedByCode customParentCodeSql;

	public void setCustomParentCodeSql(
			SqlCursorCahngedByCode sqlCursorCahngedByCode) {
		this.customParentCodeSql = sqlCursorCahngedByCode;		
	}
	
	/**
	 * True when code is the top parent code, or when the first row found for it has a group value
	 * above 0; a missing row gives false. The cursor is closed and the helper released even if the
	 * query throws.
	 */
	private boolean checkGroupCodePresence(String code) {
		boolean r = false;
		
		// code must be non-null; restoreState calls this only for a non-null parent.
		if ( code.equals(childrenView.getTopParentCode())) {
			r = true;
		}
		else {
			Cursor cursor = null;
			LiteErpOrmHelper dbHelper = LiteErp.getDbHelper();
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				if (customParentCodeSql != null) {
					// The builder puts code into its own SQL, so no bind arguments are passed.
					cursor = db.rawQuery(customParentCodeSql.getSql(code), null);
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("SELECT ").append("\"group\"")
						.append(" FROM ").append(mainTableName)
						.append(" WHERE ").append("code").append("=?");
					cursor = db.rawQuery(sb.toString(), new String[] { code });
				}
				
				if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
					r = true;
				} 
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				LiteErpOrmHelper.releaseHelper();
			}
		}
		return r;
	}

	public void setColorColumn(String columnName) {
		childrenView.setColorColumn(columnName);
	}
	
	public void setBgColorColumn(String columnName) {
		if (!Utils.isNullOrEmpty(columnName)) {
			childrenView.setBgColorColumn(columnName);
		}
	}

	public void setMarkedColumns(String[] messagesTableMarkedColumns) {
		childrenView.setMarkedColumns(messagesTableMarkedColumns);
	}

	public void setDefaultMarkedColor(int markedRowColorAlpha) {
		childrenView.setDefaultMarkedColor(markedRowColorAlpha);		
	}

	public void showFilterbyName(boolean shouldShow) {
		filterByName.showFilter(shouldShow);
	}
	
	public void switchHierarchy() {
		// An INVISIBLE parents view is left as it is, but the children view still switches.
		switch (parentsView.getVisibility()) {
		case View.GONE:
			parentsView.setVisibility(View.VISIBLE);
			break;
		case View.VISIBLE:
			parentsView.setVisibility(View.GONE);
			break;
		}
		childrenView.switchHierarchy();
	}
	
	@Override
	public void onApplyFilter(FilterTableDialog filter, FilterData data) {
		// Choosing a dialog filter empties the name box so it no longer shows an old name.
		filterByName.setText("", false);		
		applyFilter(data);
		
	}
	
	/**
	 * Replaces any current filter: it is stored, shown in the panel and handed to the children
	 * view before the cursor is reloaded.
	 */
	public void applyFilter(FilterData data) {
		this.filterData = data;
		showFilterPanel();
		this.filterData.getFilterValues()[0].replace("'", "''");
		childrenView.setFilter(this.filterData);
		childrenView.updateCursor(null);

	}

	/**
	 * Panel text is "field = value"; Date values are parsed from the first value as a long and
	 * formatted, and ReferenceItem shows its second value. Example: a ReferenceItem on field
	 * "Warehouse" with values {"17", "Store A"} shows "Warehouse = Store A".
	 */
	private void showFilterPanel() {
		StringBuilder sb = new StringBuilder();
		String filterField = this.filterData.getFieldView();
		String filterValue;
		if (this.filterData.getType() == FilterData.Types.Date) {
			filterValue = Utils.getDateString(Long.parseLong(this.filterData.getFilterValues()[0]));
		} else if (this.filterData.getType() == FilterData.Types.ReferenceItem) {
			filterValue = this.filterData.getFilterValues()[1];			
		} else {
			filterValue = this.filterData.getFilterValues()[0];
		}
		sb.append(filterField).append(" = ").append(filterValue);
		filterPanel.setText(sb.toString());
		if (!isFilterPanelVisibleAlways) {
			filterPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClearFilterButtonClicked() {
		filterByName.setText("", false);		
		clearFilterData();
	}
	
	/**
	 * filterData itself is kept, so showFilterDialog reopens the dialog with the last filter.
	 */
	private void clearFilterData() {
		filterPanel.setText(getContext().getText(R.string.not_set).toString());		
		if (!isFilterPanelVisibleAlways) {
			filterPanel.setVisibility(View.GONE);
		}
		childrenView.setFilter(null);
		childrenView.updateCursor(null);	
	}

	@Override
	public void onFilterTextClicked() {
		showFilterDialog();
	}
	
	public void showFilterDialog() {
		this.filterDialog.show(filterData);
	}

	public FilterTableDialog getFilterDialog() {
		return this.filterDialog;
	}

	public boolean isFilterPanelVisibleAlways() {
		return isFilterPanelVisibleAlways;
	}

	/**
	 * Turning the option off hides the panel only when no filter has ever been stored.
	 */
	public void setFilterPanelVisibleAlways(boolean isFilterPanelVisibleAlways) {
		if (isFilterPanelVisibleAlways) {
			filterPanel.setVisibility(View.VISIBLE);
		} else {
			// the panel stays visible while a filter is set
			if (filterData == null) {
				filterPanel.setVisibility(View.GONE);
			} 	
		}		
		this.isFilterPanelVisibleAlways = isFilterPanelVisibleAlways;
	}

	public void setFilterData(FilterData filterData) {
		this.filterData = filterData;
	}

	public TableTreeChildrenView.DataAdapter getAdapter() {
		return childrenView.getAdapter();
	}

	/**
	 * Typing builds a plain-text filter on the name column with the text as its first value; an
	 * empty box clears only when a filter is active, so an already empty box causes no reload.
	 */
	@Override
	public void onFilterTextChanged(String text) {
		if (!Utils.isNullOrEmpty(text)) {
			applyFilter(new FilterData().setType(FilterData.Types.SimpleText).setFieldName("name")
					.setValues(text, "").setFieldView(Utils.getLocaleString(R.string.name))
					);
		} else if (childrenView.getFilter() != null) {
			clearFilterData();
		}
	}


}
