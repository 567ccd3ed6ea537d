/*
 * Base activity for editing one document record through its DocumentModel and the subtable views
 * its metadata lists. onCreateFromMetadata calls initDocument, which reads the request code from
 * the intent extras and makes the model create, open or copy a document, then builds the in-memory
 * subtable data. onInitViews then binds every subtable's TableTreeLayout to SQL, and finish routes
 * a modified document into a prompt or into saveAndClose. The tempViewId field links
 * referenceMultiSelect to onActivityResult, and selectedParentView with selectedPosition links
 * successive context-menu selections. Subclasses fill in the empty hooks such as updateView,
 * checkMandatoryFields, updateModelTable and onBaseOnDocument.
 */
package com.obnoria.erp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.data.DocumentTableTableBase;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.HelpSettings;
import com.obnoria.erp.data.HierarchyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.data.SavedDocumentTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.dialogs.DeleteRecordConfirmDialog;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.AssistentDialogManager;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.services.GpsTrackerService;
import com.obnoria.erp.settings.GpsSettings;
import com.obnoria.erp.settings.adapters.ReferenceListAdapter;
import com.obnoria.erp.widgets.ReferenceListSpinner;
import com.obnoria.erp.widgets.ValueListSpinner;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.sql.SQLException;
import java.util.List;

import junit.framework.Assert;

@SuppressWarnings("unchecked")
public abstract class DocumentActivity extends MetadataBaseActivity {

	protected static final int DLG_DOCUMENT_EXCEPTION = 2;

	/**
	 * Bundle key that DLG_MANDATORY_FIELD reads the field name from; without it onCreateDialog
	 * throws.
	 */
	protected static final String ARG_FIELD_NAME = "arg_field_name";

	/**
	 * Request codes are read from the "request_code" extra in initDocument to choose between new,
	 * open and copy.
	 */
	public static final int REQUEST_CODE_NEW = 101;

	public static final int REQUEST_CODE_OPEN = 102;

	public static final int REQUEST_CODE_NEW_BASE_ON_DOCUMENT = 103;

	public static final int REQUEST_CODE_COPY = 104;

	/**
	 * Result code set by saveAndClose only after a successful save; it is one above
	 * RESULT_FIRST_USER.
	 */
	public static final int RESULT_SAVED = RESULT_FIRST_USER + 1;

	public static final String OPEN_JOURANL_FOR_BASE_DOC_INPUT = "OPEN_JOURANL_FOR_BASE_DOC_INPUT";

	public static final String EXTRA_BASE_DOC_NAME = "base_doc_name";

	/**
	 * Key under which onInitViews expects a Serializable EmptyTable when the request code is
	 * REQUEST_CODE_NEW_BASE_ON_DOCUMENT.
	 */
	public static final String EXTRA_BASE_DOC_TABLE = "base_doc_table";

	public static final String EXTRA_ID = "id";

	protected static final int DLG_IS_SAVE_NEW_DOC = 4;

	protected static final int DLG_RECORDS_IN_SUBTABLES_IN_NEW = 5;

	/**
	 * List view from the last context-menu selection that carried menu info; reused when a later
	 * selection arrives without it.
	 */
	private TableTreeChildrenView selectedParentView;

	/**
	 * Row position that goes with selectedParentView.
	 */
	private int selectedPosition;

	@Override
	public DocumentModel getModel() {
		// Narrows the inherited model; a model that is not a DocumentModel fails here with
		// ClassCastException.
		return (DocumentModel) super.getModel();
	}

	@Override
	public Document getMetadata() {
		return (Document) super.getMetadata();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The assistant manager returns null when nothing is set up for this key, so no dialog is
		// shown; subclasses change the key by overriding getOpendocumentAssisten.
		Dialog dialog = LiteErp.getConfiguration().getAssistenDialogManager()
				.getDialog(getOpendocumentAssisten(), this, null);
		if (dialog != null) {
			dialog.show();
		}

	}

	protected String getOpendocumentAssisten() {
		return "ON_SHOW_HELP_DOCUMENT";
	}

	protected static final int DLG_IS_MODIFIED = 1;

	protected static final int DLG_MANDATORY_FIELD = 3;

	@Override
	protected void onCreateFromMetadata() {
		super.onCreateFromMetadata();
		// On failure the error dialog is shown and finish is called. That is the overridden finish
		// below, so it still runs updateModelTable and the modified check.
		try {
			initDocument();
		} catch (DocumentException e) {
			Logger.exception(e);
			showDialog(DLG_DOCUMENT_EXCEPTION);
			finish();
			return;
		}
	}

	protected void onBaseOnDocument(EmptyTable baseDocTable) {

	}

	protected void initDocument() throws DocumentException {
		long subTableDocId;
		if (getIntent() == null) {
			throw new DocumentException("Document request code isn't set");
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			throw new DocumentException("Document intent extras isn't set");
		}
		// isNew is set before branching so that only the open path clears it; a copy stays new,
		// and closing it asks whether to save it as a new document.
		getModel().setNew(true);
		// A missing key yields 0, which matches no code and ends in the IllegalStateException
		// below.
		requestCode = bundle.getInt("request_code");
		if (requestCode == REQUEST_CODE_NEW
				|| requestCode == REQUEST_CODE_NEW_BASE_ON_DOCUMENT) {
			getModel().newDocument();
			// For a new document the in-memory tables are keyed by the id newDocument assigned.
			// For open and copy they use the source id, e.g. request_code 102 with id 42 gives
			// open(42), then initInMemoryTable(42).
			subTableDocId = getModel().getId();
		} else if (requestCode == REQUEST_CODE_OPEN) {
			subTableDocId = bundle.getLong("id");
			getModel().open(subTableDocId);
			getModel().setNew(false);
		} else if (requestCode == REQUEST_CODE_COPY) {
			subTableDocId = bundle.getLong("id");
			getModel().copy(subTableDocId);
		} else {
			throw new IllegalStateException("Unknown request code: "
					+ requestCode);
		}
		try {
			getModel().initInMemoryTable(subTableDocId);
		} catch (SQLException e) {
			throw new DocumentException("Temp table creation error", e);
		}
	}

	protected void onRecordsInSubTableDiscovered() {
		// Hook that shows the alert about records already present in subtables of a new document.
		showDialog(DLG_RECORDS_IN_SUBTABLES_IN_NEW);
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		// The subtable views must exist before onBaseOnDocument can fill them. The request code is
		// then downgraded to REQUEST_CODE_NEW so the based-on step happens only once for this
		// instance.
		initSubTablesViews();
		if (requestCode == REQUEST_CODE_NEW_BASE_ON_DOCUMENT) {
			onBaseOnDocument((EmptyTable) getIntent().getExtras().getSerializable(EXTRA_BASE_DOC_TABLE));
			requestCode = REQUEST_CODE_NEW;
		}
		updateView(getModel().isNew());
	}

	@Override
	protected void onDestroyViews() {
		destroyTablesViews();
	}

	private void destroyTablesViews() {
		// Calls finish on every subtable layout; each view id is assumed to resolve to a
		// TableTreeLayout.
		List<SubTable> subTables = getMetadata().getSubTables();
		if (subTables == null) {
			return;
		}
		for (SubTable table : subTables) {
			TableTreeLayout tableView = (TableTreeLayout) findViewById(table
					.getTableTreeViewId());
			tableView.finish();
		}
	}

	@Override
	public void finish() {
		// Runs first so that whatever this hook writes into the model counts in isModified. Then:
		// modified and existing with onCloseDocument help enabled asks DLG_IS_MODIFIED; modified
		// and new asks DLG_IS_SAVE_NEW_DOC; modified and existing without help saves directly;
		// unmodified detaches the in-memory database without saving and closes.
		updateModelTable();
		if (getModel().isModified()) {
			LiteErp.getConfiguration()
					.getAssistenDialogManager();
			HelpSettings help = AssistentDialogManager.getHelpSettings("onCloseDocument");
			if (!getModel().isNew() && help != null && help.showSettings) {
				showDialog(DLG_IS_MODIFIED);
			} else if (getModel().isNew()) {
				showDialog(DLG_IS_SAVE_NEW_DOC);
			} else {
				saveAndClose();
			}

		} else {
			getModel().detachInMemoryDb(false);
			super.finish();
		}
	}

	/**
	 * Hook called from finish and onConfigurationChanged; empty here.
	 */
	public void updateModelTable() {

	}

	/**
	 * A failed mandatory-field check keeps the activity open. After a successful save the
	 * in-memory database is detached and the activity closes; a failed save is logged, an error
	 * dialog is shown and the activity stays open with the edits intact.
	 */
	public void saveAndClose() {
		if (!checkMandatoryFields()) {
			return;
		}
		try {
			getModel().save();
			Intent intent = new Intent();
			setResult(RESULT_SAVED, intent);
			// With GPS tracking enabled, a point labelled by getGPSLabelOnSave is recorded. Its
			// time comes from the table only when it is a SavedDocumentTable, otherwise 0.
			GpsSettings gpsSettings = (GpsSettings) LiteErp.getConfiguration(
					).getSettingsManager().getSettingsInstance(
							"GPS_SETTINGS");
			if (gpsSettings.isEnabled()) {
				long saveTime = 0;
				if (getModel().getTable() instanceof SavedDocumentTable) {
					saveTime = ((SavedDocumentTable) getModel().getTable())
							.getSaveDateTime();
				}
				GpsTrackerService.savePoint(LiteERPActivity.getActivity(),
						getGPSLabelOnSave(), getGPSDescriptionOnSave(), saveTime);
			}
			// true here, unlike the unsaved close paths, which pass false.
			getModel().detachInMemoryDb(true);
			super.finish();
		} catch (DocumentException e) {
			Logger.exception(e);
			showDialog(DLG_DOCUMENT_EXCEPTION);
		}
	}

	/**
	 * Defaults to the document number with an empty description; subclasses may override both.
	 */
	protected String getGPSLabelOnSave() {
		return getModel().getTable().getNumber();
	}
	protected String getGPSDescriptionOnSave() {
		return "";
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Unknown ids fall to the default case and return null.
		Dialog result = null;
		switch (id) {
		case DLG_DOCUMENT_EXCEPTION: {
			result = AlertHelper.simpleAlert(this, R.string.documentxception,
					null);
			break;
		}
		case DLG_IS_MODIFIED: {
			result = LiteErp
					.getConfiguration()
					.getAssistenDialogManager()
					.getDialog(
							"onCloseDocument",
							this,
							new AssistentDialogManager.OnClickListener() {
								@Override
								public void onClick() {
									// The assistant dialog's confirm action saves and closes.
									saveAndClose();
								}
							});
			break;
		}
		case DLG_MANDATORY_FIELD: {
			if (args == null) {
				throw new NullPointerException(
						"Arguments for dialog isn't set");
			}
			String fieldName = args.getString(ARG_FIELD_NAME);
			if (fieldName == null) {
				throw new IllegalArgumentException(
						"Field name arguments isn't set");
			}
			result = AlertHelper.simpleAlert(this, R.string.fieldIsMandatory,
					null, fieldName);
			break;
		}
		case DLG_RECORDS_IN_SUBTABLES_IN_NEW: {
			result = AlertHelper.simpleAlert(this,
					R.string.RECORDS_IN_NEW_DOCUMENT, null);
			break;
		}
		// Yes saves through saveAndClose. No runs the model's not-saved action, detaches without
		// saving and calls super.finish, skipping the overridden finish so the prompt does not
		// reappear. Any other button leaves the activity open.
		case DLG_IS_SAVE_NEW_DOC: {
			result = AlertHelper.yesNoCancelAlert(this,
					R.string.DOCUMENT_IS_SAVE_NEW,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								saveAndClose();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								getModel().NotSaveNewDocumentAction();
								getModel().detachInMemoryDb(false);
								DocumentActivity.super.finish();
								break;
							}
						}
					});
			break;
		}

		default: {
			break;
		}
		}
		return result;
	}

	public void referenceMultiSelect(int referenceLayoutId,
			TableTreeLayout v, Reference reference, String[] fields,
			Bundle extras) {
		if (v == null) {
			throw new IllegalArgumentException("Table view  is null.");
		}
		Bundle extrasFull = new Bundle();
		if (extras != null) {
			extrasFull.putAll(extras);
		}
		// The picker receives the document id, the target fields, the subtable's main table name
		// and, when positive, a layout id.
		extrasFull.putLong("doc_id", getModel().getId());
		extrasFull.putStringArray("doc_fields", fields);
		extrasFull.putString("doc_table_name", v.getMainTableName());
		if (referenceLayoutId > 0) {
			extrasFull.putInt("layout_id", referenceLayoutId);
		}
		// Remembered so that onActivityResult knows which subtable to refresh. The model is handed
		// to MultiSelectReference through a static and cleared again when request 20 returns.
		tempViewId = v.getId();
		MultiSelectReference.setDocumentModel(getModel());
		startActivityForResult(reference, 20, extrasFull);
	}

	protected void onReferenceMultiSelectResult(int viewId) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, whatever its request code, before dispatch, so the subtable from
		// the last multi-select is reloaded each time.
		processUpdateSubTable(tempViewId);
		if (requestCode == 20) {
			onReferenceMultiSelectResult(tempViewId);
			MultiSelectReference.setDocumentModel(null);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Обновляет запрос на получение данных.
	 * 
	 * @param subTableViewId
	 */
	private void processUpdateSubTable(int subTableViewId) {
		// Обновляем subtable
		if (getMetadata().getSubTables() == null) {
			return;
		}
		SubTable foundSubTable = null;
		// Looks the subtable up by the stored tempViewId; with no match nothing is refreshed.
		for (SubTable item : getMetadata().getSubTables()) {
			if (item.getTableTreeViewId() == tempViewId) {
				foundSubTable = item;
				break;
			}
		}
		if (foundSubTable == null) {
			return;
		}
		final SubTable itemSubTableToUpdate = foundSubTable;
		TableTreeLayout tableSubView = (TableTreeLayout) findViewById(tempViewId);
		// Once the cursor has reloaded, the presenter, if any, refreshes its own data.
		tableSubView.getChildrenView().updateCursor(
			new CursorUpdateListener() {
		
				@Override
				public void cursorIsUpdated() {
					if (itemSubTableToUpdate.getSubTablePresenter() != null ) {
						itemSubTableToUpdate.getSubTablePresenter().updateTableData();
					}
				}
			
			});		
	}

	protected String getTextData(int textId) {
		EditText view = (EditText) findViewById(textId);
		Editable text = view.getText();
		// Empty and missing text both give null, e.g. "" returns null, not "".
		return (text != null && text.length() > 0) ? text.toString() : null;
	}

	protected void updateView(boolean isNew) {
	}

	/**
	 * Default accepts everything; returning false makes saveAndClose stop without saving.
	 */
	protected boolean checkMandatoryFields() {
		return true;
	}

	protected boolean isHierarchicalTable(
			Class<? extends EmptyTable> tableClass) {
		boolean result = false;
		// getInterfaces lists only the interfaces declared directly by this class, so
		// HierarchyTable inherited from a superclass gives false.
		for (Class interfase : tableClass.getInterfaces()) {
			if (interfase.equals(HierarchyTable.class)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void initSubTablesViews() {
		List<SubTable> subTables = getMetadata().getSubTables();
		if (subTables == null) {
			return;
		}
		for (SubTable subTable : subTables) {
			View view = findViewById(subTable.getTableTreeViewId());
			Assert.assertTrue("Table view isn't instance of TableTreeLayout",
					view instanceof TableTreeLayout);
			TableTreeLayout tableView = (TableTreeLayout) view;
			String tableName;
			// Subclasses of DocumentTableTableBase read the model's temporary subtable; other
			// classes read their ORM table directly.
			if (Utils.checkClassHierarchy(subTable.getTableClass(), DocumentTableTableBase.class)) {
				tableName = getModel().getTempSubTableName(subTable);
			} else {
				tableName = LiteErpOrmHelper.getTableName(subTable
						.getTableClass());
			}
			// A presenter sets up the SQL itself unless initializeTableSql returns false, in which
			// case its template is used. Hierarchical tables get both flat and hierarchy queries,
			// rooted at ReferenceModel.topParentCode; all others get the flat query.
			if (subTable.hasPresenter()) {
				getModel().initializeSubTablePresenter(subTable, this);
				if (subTable.getSubTablePresenter() != null
						&& !subTable.getSubTablePresenter().initializeTableSql()) {
					tableView.setSql(tableName,
							subTable.getSubTablePresenter().getSqlTemplate());
				}
			} else if (isHierarchicalTable(subTable.getTableClass())) {
				tableView.setSql(tableName, getModel()
						.getSubTableSqlWithHierarchy(tableName), getModel()
						.getSubTableSqlNoHierarchy(tableName),
						ReferenceModel.topParentCode, getModel()
								.getSubTableSqlParent(tableName));
			} else {
				tableView.setSql(tableName, getModel()
						.getSubTableSqlNoHierarchy(tableName));
			}
			tableView.setColumnSettingsParams(this, getLayoutId());
			// The presenter is refreshed only after init, once the view has its query.
			tableView.init(null);
			if (subTable.getSubTablePresenter() != null) {
				subTable.getSubTablePresenter().updateTableData();
				subTable.getSubTablePresenter().completeInitTable();
			}
			// A menu id of 0 means no context menu; onCreateContextMenu relies on only these views
			// being registered.
			if (subTable.getMenuId() != 0) {
				registerForContextMenu(tableView.getChildrenView());
			}
		}
	}

	protected SubTable getSubTableByChildrenView(TableTreeChildrenView v) {
		List<SubTable> subTables = getMetadata().getSubTables();
		if (subTables == null) {
			return null;
		}
		for (SubTable table : subTables) {
			TableTreeLayout tableView = (TableTreeLayout) findViewById(table
					.getTableTreeViewId());
			// Matches by identity; returns null when no subtable owns the view.
			if (v == tableView.getChildrenView()) {
				return table;
			}
		}
		return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v instanceof TableTreeChildrenView) {
			SubTable subTable = getSubTableByChildrenView((TableTreeChildrenView) v);
			Assert.assertNotNull(subTable);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(subTable.getMenuId(), menu);
		}
	}

	protected boolean onListMenuItemSelected(int menuId,
			TableTreeChildrenView view, Long recordId, int itemPosition) {
		SubTable subTable = getSubTableByChildrenView(view);
		// The presenter gets the first chance at the item. If there is none or it declines, only
		// delete_record is handled here; any other id returns false.
		if (!subTable.hasPresenter()
				|| !subTable.getSubTablePresenter().onListMenuItemSelected(menuId,
						view, recordId, itemPosition)) {
			if (menuId == R.id.delete_record) {
				deleteSubTableRecord(recordId, view);
			} else {
				return false;
			}
		}
		return true;
	}

	protected void deleteSubTableRecord(Long recordId,
			TableTreeChildrenView view) {
		// The dialog carries both the view and the record id, so the confirm handler reads them
		// back from the dialog rather than from this call.
		DeleteRecordConfirmDialog dlg = new DeleteRecordConfirmDialog(this,
				recordId, R.string.deleteRowConfirmation,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteRecordConfirmDialog dlg = (DeleteRecordConfirmDialog) dialog;
						try {
							TableTreeChildrenView tableView = (TableTreeChildrenView) dlg
									.getTableView();
							final SubTable subTable = getSubTableByChildrenView(tableView);
							final EmptyTable rowToDelete = DocumentActivity.this
									.getModel().getSubTablerecordById(
											subTable, dlg.getDocId());
							// Deletes first, then reloads the cursor; the presenter refresh and
							// actionAfterDeleteSubTableRecord run only after the reload completes.
							// A DocumentException shows the error dialog instead.
							DocumentActivity.this.actionDeleteSubTableRecord(subTable,
									rowToDelete);
							tableView
									.updateCursor(new CursorUpdateListener() {
										@Override
										public void cursorIsUpdated() {
											if (subTable.getSubTablePresenter() != null) {
												subTable.getSubTablePresenter().updateTableData();
											}
											DocumentActivity.this.actionAfterDeleteSubTableRecord(subTable, rowToDelete);
										}
									});
						} catch (DocumentException e) {
							Logger.exception(e);
							showDialog(DLG_DOCUMENT_EXCEPTION);
						}
					}
				});
		dlg.setTableView(view);
		dlg.show();
	}

	protected void actionDeleteSubTableRecord(SubTable subTable,
			EmptyTable rowToDelete) throws DocumentException {
		// A subtable with its own model deletes through it; otherwise the document model deletes
		// from its subtable.
		if (subTable.getModel() != null) {
			subTable.getModel().delete(rowToDelete.getId());
		} else {
			getModel().deleteSubTableRecord(subTable, rowToDelete.getId());
		}
	}

	protected void actionAfterDeleteSubTableRecord(SubTable subTable,
			EmptyTable rowToDelete) {

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (menuInfo != null) {
			selectedPosition = menuInfo.position;
			// The row view's parent is the list; its position and list are remembered for
			// selections that come without menu info, which fall to the branch below.
			ViewParent parentView = menuInfo.targetView.getParent();
			if (parentView instanceof TableTreeChildrenView) {
				TableTreeChildrenView tableView = (TableTreeChildrenView) parentView;
				selectedParentView = tableView;
				return onListMenuItemSelected(item.getItemId(), tableView,
						tableView.getItemIdAtPosition(menuInfo.position),
						menuInfo.position);
	
			}
		} else if (selectedParentView != null
				&& selectedParentView instanceof TableTreeChildrenView) {
			return onListMenuItemSelected(
					item.getItemId(),
					selectedParentView,
					selectedParentView.getItemIdAtPosition(selectedPosition),
					selectedPosition);
	
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The OK item closes through finish, so it goes through the same save and prompt logic as
		// leaving the activity.
		if (item.getItemId() == R.id.ok_document) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	protected ValueListSpinner initSpinner(int viewId,
			Class<? extends ValueListTable> tableClass,
			com.obnoria.erp.widgets.ValueListSpinner.Listener listener) {
		// Returns null when the view is absent. A failed query only logs a warning, and the
		// listener is still attached.
		ValueListSpinner spinner = (ValueListSpinner) findViewById(viewId);
		if (spinner == null) {
			spinner = null;
		} else {
    		try {
    			spinner.getAdapter().simpleQuery(tableClass);
    		} catch (SQLException e) {
    			Logger.warning("Set spinner table error: " + e.getMessage());
    		}
    		spinner.setListener(listener);
    	}
    	return spinner;
	}

	protected ReferenceListSpinner initReferenceListSpinner(int viewId,
			Class<? extends ReferenceNotHierarchyTable> tableClass,
			ReferenceListAdapter.Listener listener) {
		ReferenceListSpinner spinner = (ReferenceListSpinner) findViewById(viewId);
		// As initSpinner: a missing view returns null, and a query failure only logs a warning.
		if (spinner != null) {
			try {
				spinner.getAdapter().simpleQuery(tableClass);
			} catch (SQLException e) {
				Logger.warning("Set spinner table error: " + e.getMessage());
			}
			spinner.setListener(listener);
		}
		return spinner;
	}

	protected void updateSpinnerView(int viewId, String value) {
		ValueListSpinner spinner = (ValueListSpinner) findViewById(viewId);
		// A null value leaves the selection unchanged; a value not in the list is logged and
		// ignored.
		if (value != null) {
			try {
				spinner.setSelection(value);
			} catch (IllegalArgumentException e) {
				Logger.warning("value " + value + "isn't finded for spinner "
						+ viewId);
			}
		}
	}

	protected void updatReferenceSpinnerView(int viewId, long id) {
		ReferenceListSpinner spinner = (ReferenceListSpinner) findViewById(viewId);
		// A missing view is ignored.
		if (spinner != null) {
			try {
				spinner.setSelection(id);
			} catch (IllegalArgumentException e) {
				Logger.warning("value " + id + "isn't finded for spinner "
						+ viewId);
			}
		}
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        // Lets the hook copy view values into the model before the configuration change is
        // processed.
        updateModelTable();
		super.onConfigurationChanged(newConfig);
	}

}
