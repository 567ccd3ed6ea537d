/*
 * Abstract activity that lists a document type's records in a TableTreeLayout and lets the user
 * create, open, copy and delete documents, build a derived document from a chosen one, pick a
 * record for a caller, or sum fields over a date period. The table's query comes from the
 * JournalModel's DAO class and SQL template, and its state is saved when views are destroyed.
 * Editors are started with request codes 101 (new), 102 (open) and 104 (copy), and a result of 2
 * from any of them reloads the list cursor. Context menu clicks pass through
 * onContextItemSelected, which works out the row's id and sends it to onListMenuItemSelected.
 */
package com.obnoria.erp.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obnoria.erp.R;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.dialogs.DeleteRecordConfirmDialog;
import com.obnoria.erp.dialogs.SelectDatePeriodDialog;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.models.JournalModel;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.util.List;

public abstract class JournalActivity extends MetadataWithTableViewActivity implements TableTreeLayout.Listener {
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	protected static final int DLG_NO_SELECTION = 1;
	protected static final int DLG_DOCUMENT_EXCEPTION = 2;
	protected static final int DLG_NO_INHERIT_DOCS = 3;

	/**
	 * Group id for the submenu items that stand for derived documents; onListMenuItemSelected and
	 * processBaseInputDocumentAction recognise these items by this group, not by item id.
	 */
	protected static final int SUB_MENU_GROUP_FOR_INHERIT_DOCUMENT = 1;

	/**
	 * Row position of the last context menu selection.
	 */
	protected long selectedContextItemPosition;
	/**
	 * Id of that row, kept so a later submenu click that carries no menu info still knows which
	 * document it applies to.
	 */
	private long selectedDocId;

	@Override
	protected void initializeAddMenuItem(ImageView menuAdd) {
		menuAdd.setVisibility(View.VISIBLE);
		menuAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newDocument();
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.obnoria.erp.activities.MetadataWithTableViewActivity#getModel()
	 */
	@Override
	public JournalModel getModel() {
		return (JournalModel)super.getModel();
	}

	/* (non-Javadoc)
	 * @see com.obnoria.erp.activities.MetadataWithTableViewActivity#getMetadata()
	 */
	@Override
	public Journal getMetadata() {
		return (Journal)super.getMetadata();
	}


	/**
	 * Does nothing when there is no table view, for example after onDestroyViews has cleared it.
	 */
	public void updateListView(CursorUpdateListener listener) {
		if (getTableView() != null) {
			getTableView().getChildrenView().updateCursor(listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper dialog is shown only if the assistant manager returns one for this key.
		showHelperDialog();
	}

	/* (non-Javadoc)
	 * @see com.obnoria.erp.activities.MetadataWithTableViewActivity#onCreateFromMetadata()
	 */
	@Override
	protected void onCreateFromMetadata() {
		super.onCreateFromMetadata();
		// Runs after the superclass has set things up, so a subclass that supplied no model or
		// layout fails here at once.
		if (getModel() == null)
			throw new NullPointerException("Journal model isn't set");
		if (getLayoutId() == 0)
			throw new NullPointerException("Journal layout isn't set");
	}

	private void showHelperDialog(){
		Dialog dlg = LiteErp.getConfiguration().getAssistenDialogManager().getDialog("ON_SHOW_HELP_JOURNAL",this,null);

		if(dlg!=null){
			dlg.show();	
		}

	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		final View view = findViewById(R.id.table_view);
		// A missing view gets past this check, but a view of any other type is rejected.
		if (view!=null && !(view instanceof TableTreeLayout))
			throw new IllegalArgumentException("tableView must be instance of TableTreeLayout");
		setTableView((TableTreeLayout)view);
		getTableView().setListener(this);

		initTableView(savedInstanceState);
	}

	protected void initTableView(Bundle savedInstanceState){
		// Without a DAO model the table gets no columns, query or context menu.
		if (getModel().getDaoModel() != null){
			// Column settings are prepared before the query is set and the table is initialised
			// with the saved or stored state.
			initColumnSettings();
			setTableViewSql(getTableView(),getModel().getDaoModel().getDaoClass());

			getTableView().init(getTableState(savedInstanceState, getTableView()));

			// The context menu is registered only when the subclass supplies a menu resource.
			if (getTableViewMenuId() != 0){
				registerForContextMenu(getTableView().getChildrenView());
			}
		}
	}

	protected void setTableViewSql(TableTreeLayout view,Class <? extends EmptyTable>cls){
		view.setSqlDaoClassWithCustomSelect(cls,getModel().getSQLTemplate());
	}

	@Override
	protected void onDestroyViews() {
		if (getTableView() != null){
			// The state is persisted before the view is finished and the reference is cleared, so
			// getTableView returns null afterwards.
			saveTableState(getTableView(), null);
			getTableView().finish();
			setTableView(null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// refresh the list after a document was created, edited or copied and saved
		if (!((requestCode == 101
				|| requestCode == 102
				|| requestCode == 104)
				&& resultCode == 2)) {
			// Any other pairing, such as request 101 with a result other than 2, is left to the
			// superclass.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			getTableView().getChildrenView().updateCursor(null);
		}
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DLG_NO_SELECTION:
			dialog = AlertHelper.simpleAlert(this, R.string.documentIsNotSelected, null);
			break;
		case DLG_DOCUMENT_EXCEPTION:
			dialog = AlertHelper.simpleAlert(this, R.string.documentxception, null);
			break;
		case DLG_NO_INHERIT_DOCS:
			dialog = AlertHelper.simpleAlert(this, R.string.no_inheritance_docs, null);
		default:
			break;
		}
		return dialog;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every id handled here; only unknown ids defer to the superclass.
		boolean res = true; 
		final int itemId = item.getItemId();
		if (itemId == R.id.new_document) {
			newDocument();
		} else if (itemId == R.id.filter) {
			getTableView().showFilterDialog();
		} else if (itemId == R.id.del_send_documents) {
			// Only the positive button of the yes/no alert runs deleteSendDocuments.
			AlertHelper.yesNoAlert(
					this,
					R.string.DELETE_SEND_DOCUMENTS,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case DialogInterface.BUTTON_POSITIVE:
								deleteSendDocuments();
								break;
							default:
								break;
							}
						}
					}
					).show();
		} else if (itemId == R.id.settings) {
			getTableView().getSettingsColumnManager().showDialog(null); 
		} else{
			res = super.onOptionsItemSelected(item); 
		}

		return res; 
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (getTableViewMenuId() != 0){
			final MenuInflater inflater = getMenuInflater();
			inflater.inflate(getTableViewMenuId(), menu);
			// The derived-document submenu is filled only if the inflated menu has the
			// base_input_document item.
			final MenuItem item = menu.findItem(R.id.base_input_document);
			if (item != null) {
				createInheritsSubMenu(item);
			}
		}
	}

	protected void createInheritsSubMenu(MenuItem item) {
		Document document = getMetadata().getDocument(); 
		if (document != null && document.getInheritDocuments() != null) {
			List<String> docs = document.getInheritDocuments(); 
			// Each submenu item's id is its index in the inherit list. A missing document is
			// skipped but keeps its index, so ids still match list positions.
			for (int i=0;i<docs.size();i++) {
				Document inheritDoc = 
						LiteErp.getMetadataManager().getDocuments().get(docs.get(i));
				if (inheritDoc == null) {
					Logger.warning("Document '"+docs.get(i)+"' isn't found in metadata."); 
				} else {
					item.getSubMenu().add(SUB_MENU_GROUP_FOR_INHERIT_DOCUMENT, i, 0,
							inheritDoc.getLayout().getTitleId());
				}
			}
		}
	}

	/**
	 * Reaction on selecting item of context menu
	 * @param item
	 * @param menuId
	 * @param docId
	 * @return true if given item is processed
	 */
	protected boolean onListMenuItemSelected(MenuItem item,int menuId, long docId) {
		// Returns false for unhandled ids, and onContextItemSelected passes that on as "not
		// handled".
		boolean res = false; 
		if (menuId == R.id.new_document) {
			newDocument();
			res = true;		
		} else if (menuId == R.id.open_document) {
			openDocument(docId);
			res = true; 
		} else if (menuId == R.id.delete_document) {
			Dialog dlg = new DeleteRecordConfirmDialog(this, docId, 
					R.string.deleteDocumentConfirmation, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The id is read back from the dialog rather than taken from the enclosing
					// call.
					long docId = ((DeleteRecordConfirmDialog)dialog).getDocId();
					deleteDocument(docId);
				};
			});
			dlg.show(); 
			res = true; 
		} else if (item.getGroupId() == SUB_MENU_GROUP_FOR_INHERIT_DOCUMENT) {
			processBaseInputDocumentAction(item,docId);
			res = true; 
		} else if (menuId == R.id.copy_document) {
			copyDocument(docId);
			res = true; 
		} else if (menuId == R.id.document_acts) {
			DocumentActsActivity.startActivity(this, getMetadata().getDocument().getName(),docId);
			res = true; 
		}
		return res; 
	}

	protected void deleteDocument(long docId) {
		// The list is reloaded only after a successful delete; a DocumentException is logged and
		// the document-exception alert is shown.
		try { 
			getModel().deleteDocument(docId);
			getTableView().getChildrenView().updateCursor(null);
		} catch (DocumentException e) {
			Logger.exception(e);
			showDialog(DLG_DOCUMENT_EXCEPTION);
		}

	}

	protected void copyDocument(long docId) {
		Bundle bundle = new Bundle(); 
		// The source id goes under "id" with request 104, which onActivityResult treats as a copy
		// and refreshes on result 2.
		bundle.putLong("id", docId); 
		startActivityForResult(getMetadata().getDocument(), 104, bundle); 
	}

	protected void processBaseInputDocumentAction(MenuItem item,long baseDocId) {
		Bundle bund = getIntent().getExtras();
		// When the journal was started with request code 2 and the OPEN_JOURANL_FOR_BASE_DOC_INPUT
		// flag, the chosen row goes back to the caller as the base document instead of a derived
		// one being opened.
		if (requestCode == 2 && bund != null && bund.getBoolean("OPEN_JOURANL_FOR_BASE_DOC_INPUT")) {
			setSelectResult(baseDocId);
		} else {
			Document inheritDocument = null; 
			Document document = getMetadata().getDocument(); 
			// A submenu item's id indexes the inherit list; any other entry falls back to the
			// first inherited document.
			if (item.getGroupId() == SUB_MENU_GROUP_FOR_INHERIT_DOCUMENT) {
				inheritDocument = document.getInheritDocument(item.getItemId());
			} else if (document != null && document.getInheritDocuments() != null) {
				inheritDocument = document.getInheritDocument(0); 
			}
			if (inheritDocument == null) {
				showDialog(DLG_NO_INHERIT_DOCS);
			} else {
				// The derived document receives the base document name, request code 103 and the
				// full base record loaded by id.
				Bundle extras = new Bundle(); 
				extras.putString("base_doc_name",getMetadata().getDocumentName());
				extras.putInt("request_code",103); 
				DocumentTable table = SQLiteHelper.getRecordById(document.getTableClass(), baseDocId); 
				extras.putSerializable("base_doc_table",table);
				startActivity(inheritDocument,extras); 
			}
		}		
	}


	public boolean onContextItemSelected(MenuItem item) {
		boolean res = true; 
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		if (info != null) {
			// The row position is turned into a record id through the children view's adapter.
			selectedContextItemPosition = info.position;
			selectedDocId = (int) getTableView().getChildrenView().getItemIdAtPosition(
					(int)selectedContextItemPosition);
			res = onListMenuItemSelected(item,item.getItemId(),selectedDocId);
		} else if (item.getGroupId() == SUB_MENU_GROUP_FOR_INHERIT_DOCUMENT) {
			res = onListMenuItemSelected(item,R.id.base_input_document,selectedDocId);
		}
		return res;
	}

	public void onTableItemClick(int position, Cell columnNum, final TableTreeChildrenView.ItemTag it) {
		// In selection mode (request code 2) a click returns the record instead of opening it.
		if (requestCode == 2) {
			setSelectResult(it.id);
		} else {
			openDocument(it.id);
		}
	}

	@Override
	public void onTableCellDataBinding(Cell cell,final TableTreeChildrenView.ItemTag it, Cursor cursor) {
	}

	/**
	 * Puts the id and the full record loaded from the document's table class into the result, sets
	 * result code 2 and closes the journal.
	 */
	protected void setSelectResult(long id) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		DocumentTable record = SQLiteHelper.<DocumentTable>getRecordById(
				getMetadata().getDocument().getTableClass(), id);
		intent.putExtra("table_record", record);
		setResult(2,intent);
		finish(); 
	}

	public void newDocument() {
		// Request 101 with no extras opens an empty editor.
		startActivityForResult(getMetadata().getDocument(), 101);
	}

	protected void deleteSendDocuments(){
	}

	public void openDocument(long id){
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		// Request 102 passes the id under "id" so the editor loads that record.
		startActivityForResult(getMetadata().getDocument(), 102, bundle);
	}

	/**
	 * Shows the document count and the sums of the given fields for a selected date period
	 * @param fields
	 */
	public void showReport(final String[] fields) {
		SelectDatePeriodDialog periodDialog = new SelectDatePeriodDialog(this,
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dlg, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:    
					SelectDatePeriodDialog dialog = (SelectDatePeriodDialog) dlg;
					// A null result means there is no data for the period, and the no-data text is
					// shown instead.
					JournalModel.ReportResults rr = JournalModel.getReport(dialog.getDateFrom(), 
							dialog.getDateTill(), getTableView().getCursor(), fields);
					if (rr == null) 
						dialog.setReportInfo(getResources().getString(R.string.text_no_report_data_set));
					else {

						Context context = JournalActivity.this;
						StringBuffer sb = new StringBuffer(); 
						sb.append(context.getResources().getText(R.string.Count_of_docs)).append(": ")
						.append(rr.count)
						.append(LiteErp.LINE_SEPARATOR);
						// For example, with fields {"sum","qty"} and rr.count 5, the text is
						// "Count of docs: 5", then one line per field: the column's display name,
						// or the raw field name if there is no column setting, followed by the
						// rounded value. Separators go between lines, with none after the last.
						for (int i=0; i<fields.length;i++) {
							ColumnSettings cs = getTableView().getChildrenView()
									.getColumnSettings().getColumn(fields[i]);
							if (cs != null) {
								sb.append(cs.getDisplayName()).append(": ");
							} else {
								sb.append(fields[i]).append(": ");
							}
							sb.append(Utils.getRoundedDecimal(rr.values[i]));
							if (i<fields.length-1)
								sb.append(LiteErp.LINE_SEPARATOR);
						}
						dialog.setReportInfo(sb.toString());
					}
					break;
				default:
					break;
				}
			}
		});

		// The earliest selectable date comes from the current table cursor.
		periodDialog.setMinDate(JournalModel.GetMinDate(getTableView().getCursor())).
				show(); 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The current table state is stored under "table_state", and saveTableState adds its own
		// entries before the superclass saves its state.
		outState.putSerializable("table_state",getTableView().getState());
		saveTableState(getTableView(), outState);
		super.onSaveInstanceState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
