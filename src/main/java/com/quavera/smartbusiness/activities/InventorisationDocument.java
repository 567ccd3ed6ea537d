/*
 * Edits the head of an inventorisation document: a stockroom spinner writes the chosen stockroom
 * straight into the table, and updateModelTable copies the description field back into it.
 * updateView builds the title from the document title, number and date. The document is marked
 * modified only by real user changes.
 */
package com.quavera.smartbusiness.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.InventorisationsTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.quavera.smartbusiness.models.InventorisationDocumentModel;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.adapters.ReferenceListAdapter;

import java.util.HashMap;

/**
 * Inventorisation document: the stockroom counted and a description; its items sub-table is shown
 * from the metadata.
 */
public class InventorisationDocument extends DocumentActivity {

	@Override
	public InventorisationDocumentModel getModel() {
		return (InventorisationDocumentModel) super.getModel();
	}

	public InventorisationsTable getTable() {
		return (InventorisationsTable) getModel().getTable();
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		// The listener stores the selected stockroom in the table. Selections made while the
		// spinner is initialising do not mark the document modified, so opening a saved document
		// leaves it unchanged.
		initReferenceListSpinner(R.id.item_stockroom, StockroomsTable.class, new ReferenceListAdapter.Listener() {
			@Override
			public void onItemSelected(ReferenceNotHierarchyTable item, boolean isInitialization) {
				getTable().stockroom = (StockroomsTable) item;
				if (!isInitialization)
					getModel().setModified(true);
			}
		});
		// The spinner is preselected only when the document already has a stockroom; this is done
		// before super.onInitViews.
		if (getTable().stockroom != null)
			updatReferenceSpinnerView(R.id.item_stockroom, getTable().stockroom.getId());
		super.onInitViews(savedInstanceState);
	}

	@Override
	protected void updateView(boolean isNew) {
		InventorisationsTable table = getTable();

		// Each tag is replaced by replaceTemplate, giving for example "<title> 15 <from>
		// 01.02.2024".
		String text = "{doc} {number} {from} {date}";
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put("{doc}", Utils.getLocaleString(getMetadata().getLayout().getTitleId()));
		tags.put("{number}", table.getNumber());
		tags.put("{from}", getResources().getString(R.string.text_from));
		tags.put("{date}", Utils.getDateString(table.getDateTime()));
		String description = Utils.replaceTemplate(text, tags);
		// The same text is used as the window title and as the number field.
		setTitle(description);
		((TextView) findViewById(R.id.number)).setText(description);

		((EditText) findViewById(R.id.info)).setText(table.description);
		super.updateView(isNew);
	}

	@Override
	public void updateModelTable() {
		String description = getTextData(R.id.info);
		String oldDescription = getTable().description;
		// A null field counts as a change only when the stored description is non-empty. For
		// example, null against null or "" is no change, while null against "a" is a change.
		if (description == null ? !Utils.isNullOrEmpty(oldDescription) : !description.equals(oldDescription)) {
			getTable().description = description;
			getModel().setModified(true);
		}
	}
}
