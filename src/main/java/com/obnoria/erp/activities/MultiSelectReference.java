/*
 * Reference picker that shows a reference table joined with the fields of one document table, so
 * rows can be marked for each document field. The launch extras give the document table name, its
 * field names and the document id. initTableView builds the joined SQL and the marked columns from
 * them. simulateItemMultiSelectEvent reads the reference and document ids from a row's cursor and
 * hands them to the registered listener. The document model sits in a static field shared by all
 * instances.
 */
package com.obnoria.erp.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;

import com.obnoria.erp.R;
import com.obnoria.erp.data.HierarchyTable;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;

import java.util.ArrayList;

import junit.framework.Assert;

public class MultiSelectReference extends ReferenceActivity {
	
	public static final String EXTRA_DOC_TABLE_NAME = "doc_table_name";
	public static final String EXTRA_DOC_FIELDS = "doc_fields";
	public static final String EXTRA_DOC_ID = "doc_id";

	public interface MultiSelectListener {
		/**
		 * Returns true when it changed the row's data, which makes the caller redraw that row.
		 */
		boolean onItemMultiSelect(long refId, long docId, String fieldName, Cursor c);
	}
	
	protected MultiSelectListener multiSelectListener;
	
	@Override
	protected void initTableView(Bundle savedInstanceState) {
		if (getModel().getDaoModel() != null) { // No DAO = no table view
			initColumnSettings();

			@SuppressWarnings("unchecked")
			Class<? extends HierarchyTable> daoClass = (Class<? extends HierarchyTable>) (Class) getModel().getDaoModel().getDaoClass();
				
			if (this.getIntent() == null) {
				throw new IllegalArgumentException("Intent isn't set");
			}
			
			// The field list is required: the extras must exist and a missing field array fails
			// the assertion.
			String[] docFields = getIntent().getExtras().getStringArray(EXTRA_DOC_FIELDS);
			Assert.assertNotNull(docFields);   			
			String docTableName = this.getExtraDocTableName();
			// The model builds the joined query from the table and fields; both the template and
			// its hierarchy-free form go to the table view.
			String sqlTemplate = this.getModel().getSqlTemplateForTable(docTableName, docFields);

			getTableView().setSqlTemplate(daoClass, sqlTemplate,
					ReferenceModel.topParentCode, this.getModel().getSqLTemplateWithouHierarchy(sqlTemplate));
			// The state comes from the bundle or the session, with any filter applied, before the
			// columns are marked.
			getTableView().init(getTableState(savedInstanceState, getTableView()));
			// to set special color
			getTableView().setColorColumn("color");
			setTableMarkedColumns(docTableName, docFields);

			if (getTableViewMenuId() != 0){
				this.registerForContextMenu(getTableView().getChildrenView());
		    }
		}
	}
	
	protected String getExtraDocTableName() {
		return getIntent().getExtras().getString(EXTRA_DOC_TABLE_NAME);
	}

	@Override
	protected ArrayList<String> getExtraFields() {
		String[] docFields = getIntent().getExtras().getStringArray(EXTRA_DOC_FIELDS); // doc field names to use as joined fields
		String docTableName = this.getExtraDocTableName();
		ArrayList<String> result = new ArrayList<String>();
		// Returns an empty list when either extra is missing. For example, table "doc" with fields
		// {"qty"} gives two entries: the join name for doc.qty, then the one for doc._id.
		// simulateItemMultiSelectEvent reads the document id from that _id column.
		if (docFields != null && docFields.length > 0 && docTableName != null) {
			for(String docFieldName : docFields) {
				result.add(ReferenceModel.getAsJoinFieldName(docTableName, docFieldName));
			}
			//also add _id
			result.add(ReferenceModel.getAsJoinFieldName(docTableName, BaseColumns._ID));
		}
		return result;
	}
	
	/**
	 * docFields must not be null; each field becomes its joined column name, in the same order.
	 */
	protected void setTableMarkedColumns(String docTableName, String[] docFields) {
		String[] cursorFieldsNames = new String[docFields.length];
		for (int i=0; i<docFields.length; i++) {
			cursorFieldsNames[i] = ReferenceModel.getAsJoinFieldName(docTableName, docFields[i]);
		}
		getTableView().setMarkedColumns(cursorFieldsNames);
	}
	
	public void simulateItemMultiSelectEvent(int position, String fieldName) {
		// Works only in mode 20, compared with the requestCode set in onCreate; in any other mode
		// it throws.
		if (requestCode != 20) {
			throw new NullPointerException("Mode should be multiselect");
		}
		TableTreeChildrenView listView = getTableView().getChildrenView();
		// The adapter item is cast to a Cursor, which must hold both the reference _id and the
		// joined document _id column added by getExtraFields.
		Cursor c = (Cursor) listView.getAdapter().getItem(position);
		String docTableName = this.getExtraDocTableName();
		//Get id index for this reference
		int refIdIdx = c.getColumnIndex(BaseColumns._ID);
		//Get id index for this document
		int docIdIdx = c.getColumnIndex(ReferenceModel.getAsJoinFieldName(docTableName, BaseColumns._ID));
		long refId = c.getLong(refIdIdx);
		long docId = c.getLong(docIdIdx);
        // Without a listener the call reads the ids but changes nothing.
        if (multiSelectListener != null) {
        	boolean update = multiSelectListener.onItemMultiSelect(refId, docId, fieldName, c);
        	if (update) { // if we changed state of checkboxes etc, we need to refresh
        		// at least update this row
        		listView.updateRow(refId);
        	}
        }
	}
	
	@Override
	protected void onMenuCreated(Menu menu) {
		// Does not call super, so menu addons get no create hook here; the inflated menu must
		// contain R.id.ok, or findItem returns null.
		menu.findItem(R.id.ok).setVisible(true);		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

	public void setMultiSelectListener(MultiSelectListener listener) {
		multiSelectListener = listener;
	}
	
	public long getDocId() {
		// Same mode-20 rule as simulateItemMultiSelectEvent; getLong returns 0 when the document
		// id extra is missing.
		if (requestCode != 20) {
			throw new NullPointerException("Mode should be multiselect");
		}
		return getIntent().getExtras().getLong(EXTRA_DOC_ID);
	}
	
	// The current document model has to be set before starting
	static private DocumentModel documentModel;

	/**
	 * One static slot for all instances, so every instance sees the model that was set last.
	 */
	public static void setDocumentModel(DocumentModel model) {
		documentModel = model;
	}
	public static DocumentModel getDocumentModel() {		
		return documentModel;
	}
	
}
