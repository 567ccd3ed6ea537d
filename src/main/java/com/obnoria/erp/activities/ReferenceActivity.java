/*
 * Lists the rows of a reference table in a TableTreeLayout and lets the user create, edit, remove,
 * inspect and cross-navigate items. onCreateFromMetadata checks the metadata and gives the model a
 * DAO, and onInitViews then binds the table view, whose SQL depends on whether the table has both
 * group and parent columns. Context menu choices lead to the editor, a confirm-then-remove step, a
 * detail card, or another ReferenceActivity for a related reference, which gets a filter through
 * the session under a key built from its name. For references with a parent reference, the current
 * filter is written to that same session key on save and teardown, and getPredefinedFilterData
 * reads it back. Subclasses adjust editing through empty hook methods.
 */
package com.obnoria.erp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obnoria.erp.R;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceHierarchyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.data.ValidateException;
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.dialogs.ModelEditDialog;
import com.obnoria.erp.dialogs.ReferenceDetailDialog;
import com.obnoria.erp.dynamicsdata.ModelDialogBuilder;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.managers.TableItemEditManager;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.models.RelatedReferenceModel;
import com.obnoria.erp.settings.ReferenceImageSettings;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.FilterData;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.util.ArrayList;

/**
 * Generic over the row class T; the activity is also the table view's listener for row clicks,
 * cell binding and filter dialog setup.
 */
public class ReferenceActivity<T extends EmptyTable> extends MetadataWithTableViewActivity<ReferenceModel<T>, Reference<T>>
		implements TableTreeLayout.Listener {

	/**
	 * Built on first use by getReferenceDetailDialog and then reused; onConfigurationChanged
	 * cancels it.
	 */
	protected ReferenceDetailDialog referenceDetaildialog;
	public static final int MULTI_SELECT_MODE = 20;
	/**
	 * Context menu group ids: onCreateContextMenu adds items under these groups and
	 * onContextItemSelected branches on item.getGroupId(), so both sides must use the same values.
	 */
	protected static final int CARD_MENU_GROUP_IDENTIFIER = 0;
	protected static final int EDIT_MENU_GROUP_IDENTIFIER = 1;
	protected static final int RELATED_REFERENCE_MENU_GROUP_IDENTIFIER = 2;
	protected static final int REMOVE_MENU_GROUP_IDENTIFIER = 3;
	/**
	 * Passed to the table view as its color column in initTableView.
	 */
	protected static final String COLOR_COLUMN_NAME = "color";
	/**
	 * Cache for getReferenceRelations; null means the lookup has not run yet.
	 */
	protected Reference[] relations;

	public static String RELATED_REF_RELATION_ID = "RELATED_REF_RELATION_Id";
	public static String RELATED_REF_PARENT_ITEM_CODE = "RELATED_REF_PARENT_ITEM_CODE";


	@Override
	public ReferenceModel<T> getModel() {
		return super.getModel();
	}

	@Override
	public Reference<T> getMetadata() {
		return super.getMetadata();
	}

	@Override
	protected void initializeAddMenuItem(ImageView menuAdd) {

		menuAdd.setVisibility(View.VISIBLE);
		menuAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getMetadata()
						.getTableClass() != null) {
					processCreateNewreference();
				}
			}
		});
	}

	@Override
	protected void onCreateFromMetadata() {
		super.onCreateFromMetadata();
		// Fails fast, because every later step reads the table name, the table class or the model.
		if (getMetadata().getTableName() == null || getModel() == null) {
			throw new NullPointerException("Reference model and table name isn't set");
		}

		if (getLayoutId() == 0) {
			throw new NullPointerException("Reference layout isn't set");
		}
		// The DAO is built from the metadata's table class; initTableView leaves the table
		// unconfigured while the model has no DAO.
		getModel().setDaoModel(new EmptyTableDao(getMetadata().getTableClass()));
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		View view = findViewById(R.id.table_view);
		if (view != null) {
			// A view with this id of any other type is rejected.
			if (!(view instanceof TableTreeLayout)) {
				throw new IllegalArgumentException("tableView must be instance of TableTreeLayout");
			}
		}
		setTableView((TableTreeLayout) view);
		getTableView().setListener(this);
		initTableView(savedInstanceState);
	}

	protected void initTableView(Bundle savedInstanceState) {

		// Column settings and SQL are set before init, which receives any state restored from
		// savedInstanceState; the children view is then registered for the context menu handled
		// below.
		if (getModel().getDaoModel() != null) {
			initColumnSettings();
			setTableViewSql();
			getTableView().init(getTableState(savedInstanceState, getTableView()));
			getTableView().setColorColumn( COLOR_COLUMN_NAME);
			registerForContextMenu(getTableView().getChildrenView());
		}
	}

	/**
	 * Only plain references whose table has a name column are sorted. For example, a REFERENCE
	 * table with a [name] column gets "order by [name]", and any other type or table gets an empty
	 * order clause. Hierarchical tables use the custom SQL template call, which also receives
	 * ReferenceModel.topParentCode.
	 */
	protected void setTableViewSql() {
		String order = "";
		String tableName = LiteErpOrmHelper.getTableName(getMetadata().getTableClass());
		if (getMetadata().getType() == MetadataTypes.REFERENCE && SQLiteHelper.hasColumn(tableName, "name")) {
			order = "order by [name]";
		}
		if (isReferenceHyerarhy()) {
			String sqlWithRelation = ReferenceRelationSqlManager.GetSqlByTableclass(
					getMetadata().getTableClass(), "", order);
			getTableView().setSqlTableByCustomSqlTemplate(getMetadata().getTableName(),
					sqlWithRelation, ReferenceModel.topParentCode);
		} else {
			getTableView()
					.setSql(getMetadata().getTableName(),
							ReferenceRelationSqlManager.GetSqlByTableclass(getMetadata().getTableClass(), "", order));
		}
	}

	protected Boolean isReferenceHierrahy;

	/**
	 * The Boolean field is null until the first call, so the two schema lookups run once per
	 * activity instance. A table counts as hierarchical only when it has both a group and a parent
	 * column.
	 */
	protected Boolean isReferenceHyerarhy() {
		if (isReferenceHierrahy == null) {
			isReferenceHierrahy = (SQLiteHelper.hasColumn(getMetadata().getTableName(), "group") &&
					SQLiteHelper.hasColumn(getMetadata().getTableName(), "parent"));
		}
		return isReferenceHierrahy;
	}

	protected Reference[] getReferenceRelations() {
		if (relations == null) {
			// Looked up by this reference's metadata name; the array is kept even when it is
			// empty, so the lookup is not repeated.
			relations = RelatedReferenceModel.getRelatedReferences(getMetadata().getName()).toArray(new Reference[0]);
		}
		return relations;
	}

	/**
	 * Hook for subclasses: the names returned are handed to the detail dialog through
	 * appendBadFields. The default adds none.
	 */
	protected ArrayList<String> getExtraFields()
	{
		return new ArrayList<String>();			
	}

	/**
	 * Hook for subclasses; the default null is what setImageInfo receives.
	 */
	protected ReferenceImageSettings getDetailReferenceImagePath() {
		return null;
	}

	protected void initColumnSettings() {
		getTableView().setColumnSettingsParams(this, getLayoutId());
	}

	/**
	 * The column list given to the constructor is read only when the dialog is first built, but
	 * show() also receives the current column list each time.
	 */
	protected ReferenceDetailDialog getReferenceDetailDialog() {
		if (referenceDetaildialog != null) {
			return referenceDetaildialog;
		} else {
			referenceDetaildialog = new ReferenceDetailDialog(this, getTableView().getChildrenView().getColumnSettings().getColumnsList());
			referenceDetaildialog.setImageInfo(getDetailReferenceImagePath());
			referenceDetaildialog.appendBadFields(getExtraFields());
			return referenceDetaildialog;
		}
	}
	/**
	 * A click acts only when requestCode is 2. The row's id and the model's record for it go into
	 * the result intent, the result is returned with code 2, and the activity finishes. Any other
	 * click does nothing here.
	 */
	@Override
	public void onTableItemClick(int position, Cell columnNum, TableTreeChildrenView.ItemTag it) {
		if (requestCode == 2) {
			Intent intent = new Intent();
			intent.putExtra("id", it.id);
			ReferenceNotHierarchyTable<T> record = (ReferenceNotHierarchyTable<T>) getModel().getRecordById(it.id);
			intent.putExtra("table_record", record);
			setResult(2, intent);
			finish();
		}
	}

	@Override
	public void onTableCellDataBinding(Cell cell, TableTreeChildrenView.ItemTag it, Cursor cursor) {
	}

	/**
	 * Only a reference with a parent reference gets an extra filter item, at index 0, on the
	 * main_reference_code field, labelled with the parent's presentation.
	 */
	@Override
	public void onFilterDialogInit(FilterTableDialog dialog) {
		Reference parentReference = getMetadata().getParentReference();
		if (parentReference != null) {
			dialog.addReferenceItem(0,
					"main_reference_code", parentReference.getPresentation() + " (из справочника)", parentReference.getPresentation(), parentReference);
		}
	}

	/**
	 * Returns the filter stored in the session under this reference's key, either by
	 * onContextItemSelected of another reference or by this class on save or teardown.
	 */
	@Override
	protected FilterData getPredefinedFilterData() {
		FilterData serializable = (FilterData)LiteErp.getSession().getSerializable(getRelaedFilterKey());
		return serializable;
			}

	/**
	 * The key is "table_filter" plus the metadata name. onContextItemSelected builds the same key
	 * by hand for the target reference, so both must keep this format.
	 */
	private String getRelaedFilterKey() {
		return "table_filter"+getMetadata().getName();
	}


	@Override
	protected void onDestroyViews() {
		// The filter is stored before the table view is released, and only for references that
		// have a parent reference.
		if (getMetadata().getParentReference()!=null)	{
			LiteErp.getSession().putSerializable(getRelaedFilterKey(), getTableView().getState().filterData);
		}
		if (getTableView() != null) {
			// The table state is saved before finish() and before the field is cleared.
			saveTableState(getTableView(), null);
			getTableView().finish();
			setTableView(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the ids handled here; any other id goes to the superclass.
		boolean returnval = true;

		int itemID = item.getItemId();

		if (itemID == R.id.settings) {
			getTableView().getSettingsColumnManager().showDialog(null);
		} else if (itemID == R.id.hierarchy) {
			getTableView().switchHierarchy();
		} else if (itemID == R.id.ok) {
			finish();
		} else if (itemID == R.id.filter) {
			getTableView().showFilterDialog();
		} else if (itemID == R.id.new_ref) {
			if (getMetadata().getTableClass() != null) {
				processCreateNewreference();
			}
		} else {
			returnval = super.onOptionsItemSelected(item);
		}

		return returnval;
	}

	/**
	 * Creates the row through the table class's no-argument constructor; hierarchy rows get a
	 * fresh code from ReferenceModel before the editor opens. If instantiation fails, the stack
	 * trace is printed and no editor is shown.
	 */
	protected void processCreateNewreference() {
		EmptyTable refTable;
		try {
			Class<ReferenceHierarchyTable> c = ReferenceHierarchyTable.class;
			refTable = (EmptyTable) getMetadata().getTableClass().newInstance();
			if (c.isAssignableFrom(refTable.getClass())) {
				String code = ReferenceModel.getReferenceCode(refTable.getClass());
				((ReferenceHierarchyTable) refTable).setCode(code);
			}
			showTableEditor(refTable, true);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean returnval = super.onCreateOptionsMenu(menu);
		// The new-item entry is hidden unless the reference is editable and has a table class, the
		// same test onCreateContextMenu uses for edit and remove.
		if (!(getMetadata().isEditable() &&
				getMetadata().getTableClass() != null)) {
			MenuItem item = menu.findItem(R.id.new_ref);
			if (item != null) {
				item.setVisible(false);
			}
		}
		return returnval;
	}

	/**
	 * Hierarchy rows, new or existing, get the table view's current parent before
	 * processReferenceBeforeEdit runs, so that hook already sees the parent. The editor's
	 * callbacks forward to the overridable methods below. On OK the list cursor is refreshed
	 * first, and then processReferenceAfterEdit runs with the isNew flag.
	 */
	protected void showTableEditor(final EmptyTable table, final boolean isNew) {
		TableItemEditManager<EmptyTable> editor = new TableItemEditManager<EmptyTable>();
		if (ReferenceHierarchyTable.class.isAssignableFrom(table.getClass())) {
			((ReferenceHierarchyTable) table).setParent(getTableView().getState().currentParent);
		}
		processReferenceBeforeEdit(table);
		editor.setAnnotationTableToEdit(table);
		editor.setTitle(getMetadata().getPresentation());
		editor.setModelEvents(new ModelEditDialog.ModelEvent() {
			public void applyEventsToMoelUis(ModelDialogBuilder modelDialog) {
				onApplyEventsToModelUis(modelDialog, table);
			}
		});
		editor.setOnChangeModel(new TableItemEditManager.OnChangeModel<EmptyTable>() {
			public void onChangeModel(EmptyTable table) {
				onChangeReferenceModel(table);
			}

		});
		editor.setOkClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getTableView().getChildrenView().updateCursor(null);
				processReferenceAfterEdit(table, isNew);
			}
		});
		editor.showEditor(this);
	}

	/**
	 * Empty hook, called with the editor's dialog builder and the row being edited.
	 */
	protected void onApplyEventsToModelUis(ModelDialogBuilder modelDialog, EmptyTable table) {

	}

	/**
	 * Empty hook, called when the editor reports a change to the row.
	 */
	protected void onChangeReferenceModel(EmptyTable refTable) {

	}

	/**
	 * Empty hook, run after the parent is set and before the editor is configured.
	 */
	protected void processReferenceBeforeEdit(EmptyTable refTable) {
	}

	/**
	 * Empty hook, run on OK after the cursor refresh call.
	 */
	protected void processReferenceAfterEdit(EmptyTable refTable, boolean isNew) {
	}

	// контентменю для списка
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Тут мы получаем текущую позицию списка
		Cursor cursor = (Cursor) getTableView().getChildrenView().getAdapter().getItem(
				((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);

		// Тут мы получаем текущий код и идентификатор
		final int refIdIdx = cursor.getColumnIndex("_id");
		// code and name may be absent from the cursor, which gives index -1; code then stays null,
		// and edit and remove do nothing.
		final int refCodeIdx = cursor.getColumnIndex("code");
		final int refNameIdx = cursor.getColumnIndex("name");

		final long itemId = cursor.getLong(refIdIdx);
		final String code = refCodeIdx != -1 ? cursor.getString(refCodeIdx) : null;

		// The record to edit is loaded again from the model by its _id.
		if (item.getGroupId() == EDIT_MENU_GROUP_IDENTIFIER && refCodeIdx != -1) {
			showTableEditor(getModel().getRecordById(itemId), false);
		}
		if (item.getGroupId() == REMOVE_MENU_GROUP_IDENTIFIER && refCodeIdx != -1) {
			// Removal happens only on the positive button, and the cursor is refreshed only when
			// removeReferenceItem returns true.
			AlertHelper.yesNoAlert(this, R.string.dialog_remove_item, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						if (getModel().removeReferenceItem(itemId, code, getModel().getDao().getDataClass(), ReferenceActivity.this)) {
							getTableView().getChildrenView().updateCursor(null);
						}
						break;
					default:
						break;
					}

				}
			}).show();
		}
		// The card shows the cursor's row with the table's current column list.
		if (item.getGroupId() == CARD_MENU_GROUP_IDENTIFIER) {
			getReferenceDetailDialog().show(cursor, getTableView().getColumnSettings().getColumnsList());
		} else if (item.getGroupId() == RELATED_REFERENCE_MENU_GROUP_IDENTIFIER) {
			// The target name is read from the intent attached to this item in
			// onCreateContextMenu.
			String relatedReferenceName = item.getIntent().getExtras().getString(EXTRA_METADATA_NAME);
			// If validation fails, an alert shows the message and the item is consumed without
			// navigating.
			try {
				Reference ref = LiteErp.getMetadataManager().getReferences().get(relatedReferenceName);
				RelatedReferenceModel.validateRelatedReference(ref);
			} catch (ValidateException e) {
				AlertHelper.simpleAlertText(this, e.getMessage(), null).show();
				return (true);
			}
			// The target list is filtered to rows whose main_reference_code equals this row's
			// code, shown with this row's name. The filter is stored under the target's key, so
			// for a target named Goods the key is "table_filterGoods", which its
			// getPredefinedFilterData reads.
			FilterData filterData = new FilterData();

			filterData.setDataAsReference("main_reference_code",
					Utils.getLocaleString(R.string.counterpart), code, cursor.getString(refNameIdx));

			LiteErp.getSession().putSerializable("table_filter" + relatedReferenceName, filterData);

			startActivity(item.getIntent());
		}

		// Reports the item as handled even when no group above matched.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The card entry uses group 0, which is CARD_MENU_GROUP_IDENTIFIER.
		menu.add(0, 0, 0, getResources().getText(R.string.reference_card));
		if (getMetadata().isEditable() &&
				getMetadata().getTableClass() != null) {
			// Edit and remove take item ids 1 and 2, each in its own group.
			menu.add(EDIT_MENU_GROUP_IDENTIFIER, 1, 0, getResources().getText(R.string.ref_edit));
			menu.add(REMOVE_MENU_GROUP_IDENTIFIER, 2, 0, getResources().getText(R.string.ref_remove));
		}
		// Related references are numbered from 1 within their group. Each item carries an intent
		// that opens another ReferenceActivity with that reference's name and type ordinal.
		int i = 0;
		for (Reference relatedRef : getReferenceRelations()) {
			i++;
			MenuItem item = menu.add(RELATED_REFERENCE_MENU_GROUP_IDENTIFIER, i, 0, relatedRef.getPresentation());
			Intent intent = new Intent(this, ReferenceActivity.class);
			Bundle extras = new Bundle();
			extras.putString(EXTRA_METADATA_NAME, relatedRef.getName());
			extras.putInt(EXTRA_METADATA_TYPE, relatedRef.getType().ordinal());
			intent.putExtras(extras);

			item.setIntent(intent);
		}
		// The extra menu resource is inflated only for the table's children view, and only when a
		// menu id is set.
		if (v == getTableView().getChildrenView() && getTableViewMenuId() != 0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(getTableViewMenuId(), menu);
		}
	}


	@Override
		protected void onSaveInstanceState(Bundle outState) {
		// Stores the filter in the session as onDestroyViews does, then saves the table state into
		// the bundle before the superclass call.
		if (getMetadata().getParentReference()!=null)	{
			LiteErp.getSession().putSerializable(getRelaedFilterKey(), getTableView().getState().filterData);
		}
		saveTableState(getTableView(), outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Builds the detail dialog first if it was never created, then cancels it.
		getReferenceDetailDialog().cancel();
		super.onConfigurationChanged(newConfig);
	}


}
