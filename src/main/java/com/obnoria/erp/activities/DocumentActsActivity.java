/*
 * Shows the register records tied to one saved document. startActivity passes the document's
 * metadata name and record id, and onCreate checks both and looks the document up in the metadata
 * manager, closing with a toast when it has no registers. A spinner lists the registers'
 * presentations. Each selection rebuilds the table view with a query filtered on the document's
 * metadata id and record id. lastSelected skips a rebuild when the same position is chosen again.
 */
package com.obnoria.erp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnoria.erp.R;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Register;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

public class DocumentActsActivity extends Activity {

	private static final String DOCUMENT_ID = "docId";
	private static final String DOCUMENT = "document";
	private Document document;
	/**
	 * -1 matches no spinner position, so the first updateTableView call always builds the table.
	 */
	private int lastSelected = -1;
	private long documentId;

	public static void startActivity(Context context, String document, long documentId) {
		Intent intent = new Intent(context, DocumentActsActivity.class);
		intent.putExtra(DOCUMENT, document);
		intent.putExtra(DOCUMENT_ID, documentId);
		context.startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_acts);
		String documentName = getIntent().getStringExtra(DOCUMENT);
		if (documentName == null) {
			throw new IllegalArgumentException("Document extra isn't set");
		}
		// An id of 0 is treated as missing.
		documentId = getIntent().getLongExtra(DOCUMENT_ID, 0);
		if (documentId == 0) {
			throw new IllegalArgumentException("Document id isn't set");
		}
		document = LiteErp.getMetadataManager().getDocuments()
				.get(documentName);
		if (document == null) {
			throw new IllegalArgumentException("Document " + documentName
					+ " isn't found");
		}
		if (document.getRegisters() == null) {
			LiteErp.showToast("No registers", Toast.LENGTH_LONG);
			finish();
		} else {
			initViews();
		}
	}

	protected void initViews() {
		Spinner regSpinner = (Spinner) findViewById(R.id.register);
		// Spinner positions follow the order of getRegisters, which updateTableView relies on when
		// it calls getRegister with the selected position.
		String[] regPresentations = new String[document.getRegisters().size()];
		for (int i = 0; i < regPresentations.length; i++) {
			Register register = MetadataHelper.getRegister(document
					.getRegisters().get(i));
			regPresentations[i] = register.getPresentation();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, regPresentations);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regSpinner.setAdapter(adapter);
		regSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				updateTableView();
			}
		
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The first register's table is built here directly. If the listener also fires for the
		// initial selection, lastSelected turns that second call into a no-op.
		if (regPresentations.length == 0) {
			Logger.error("No registers found for document");
		} else {
			updateTableView();
		}
	}

	private void updateTableView() {
		Spinner regSpinner = (Spinner) findViewById(R.id.register);
		int num = regSpinner.getSelectedItemPosition();
		if (lastSelected == num) {
			return;
		}
		lastSelected = num;
		Register register = document.getRegister(num);
		TableTreeLayout tableView = (TableTreeLayout) findViewById(R.id.table_view);
		// Releases the previous query before the view is given the new register's table and SQL.
		tableView.finish();
		tableView.setColumnSettingsParams(this, R.layout.document_acts);
		tableView.setSqlDaoClassWithCustomSelect(register.getTableClass(),
				ReferenceRelationSqlManager.GetSqlByTableclass(
					register.getTableClass(), getSqlWhere(register), ""));
		tableView.init(null);
	}

	private String getSqlWhere(Register register) {
		// The placeholders are replaced with column names and values, e.g. a metadata id of 3 and
		// a documentId of 42 give " WHERE registrator_id=3 AND registrator_object_id=42".
		String result = " WHERE "
				+ "{registrator_id}={reg_id_value} "
				+ "AND {registrator_object_id}={reg_obj_id_value}";
		result = result.replace("{registrator_id}", "registrator_id");
		result = result.replace("{reg_id_value}", "" + document.getId());
		result = result.replace("{registrator_object_id}",
				"registrator_object_id");
		result = result.replace("{reg_obj_id_value}", "" + documentId);
		return result;
	}

}
