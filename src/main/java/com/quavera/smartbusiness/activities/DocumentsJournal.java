package com.quavera.smartbusiness.activities;

import android.view.MenuItem;

import com.quavera.smartbusiness.MyMetadata;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.DocumentWithCounterpartTable;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTable;
import com.quavera.smartbusiness.helpers.JournalHelper;
import com.quavera.smartbusiness.models.ChargeDocumentModel;
import com.quavera.smartbusiness.models.PaymentDocumentModel;
import com.quavera.smartbusiness.models.RouteDocumentModel;
import com.quavera.smartbusiness.models.Sendable;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.activities.JournalActivity;
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.DocumentModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Journal of any document type named by the journal metadata. Besides the base journal actions it
 * switches the send and sync flags of a document, deletes the documents already sent, sums the
 * documents of a period and filters by counterpart.
 */
public class DocumentsJournal extends JournalActivity {

	/**
	 * Journals of documents with a counterpart can be filtered by a counterpart picked from the
	 * counterparts reference.
	 */
	@Override
	public void onFilterDialogInit(FilterTableDialog filterDialog) {
		// Only journals whose document table class derives from DocumentWithCounterpartTable get
		// the counterpart filter.
		if (Utils.checkClassHierarchy(getMetadata().getDocument().getTableClass(), DocumentWithCounterpartTable.class)) {
			Reference counterparts = LiteErp.getMetadataManager().getReferences().get(MyMetadata.REF_COUNTERPARTS);
			filterDialog.addReferenceItem(0, DocumentWithCounterpartTable.COUNTERPART_CODE,
					Utils.getLocaleString(R.string.filter_counterpart_from_ref), counterparts.getPresentation(), counterparts);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both report items open the same report over the sum columns present in the journal.
		if (item.getItemId() == R.id.report || item.getItemId() == R.id.order_report) {
			showReport(getReportFields());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean onListMenuItemSelected(MenuItem item, int menuId, long docId) {
		// Both items invert a flag of the selected document; they differ only in which status is
		// inverted.
		if (menuId == R.id.change_send_status) {
			invertSendStatus(docId, Sendable.ChangeStatus.Export);
			return true;
		} else if (menuId == R.id.change_sync_status) {
			invertSendStatus(docId, Sendable.ChangeStatus.Sync);
			return true;
		}
		return super.onListMenuItemSelected(item, menuId, docId);
	}

	private void invertSendStatus(long docId, Sendable.ChangeStatus status) {
		try {
			JournalHelper.invertSendStatus(this, createDocumentModel(), docId, status);
		} catch (DocumentException e) {
			Logger.exception(e);
			showDialog(DLG_DOCUMENT_EXCEPTION);
		}
	}

	/**
	 * Only payments, charges and routes have a delete of their sent documents.
	 */
	@Override
	protected void deleteSendDocuments() {
		// A new model of the journal's document type is created here only to choose which delete
		// to call.
		DocumentModel model = createDocumentModel();
		if (model instanceof PaymentDocumentModel) {
			// Payments delete through a static method; charges and routes delete through the model
			// instance. Any other document type deletes nothing, but the list is still refreshed.
			PaymentDocumentModel.deleteSendDocuments();
		} else if (model instanceof ChargeDocumentModel) {
			((ChargeDocumentModel) model).deleteSendDocuments();
		} else if (model instanceof RouteDocumentModel) {
			((RouteDocumentModel) model).deleteSendDocuments();
		}
		updateListView(null);
	}

	private DocumentModel createDocumentModel() {
		return (DocumentModel) MetadataHelper.createModelInstance(getMetadata().getDocument());
	}

	/**
	 * The sum columns of the journal: the sum, and for items documents also the sum without
	 * discount and the discount.
	 */
	private String[] getReportFields() {
		List<String> fields = new ArrayList<String>();
		List<String> columns = Arrays.asList(getTableView().getCursor().getColumnNames());
		// Kept in this order: sum without discount, discount, sum. A column missing from the
		// cursor is left out, so a journal without discount columns reports only SUM.
		for (String field : new String[] {ItemsDocumentTable.SUM_NO_DISCOUNT, ItemsDocumentTable.DISCOUNT, ItemsDocumentTable.SUM}) {
			if (columns.contains(field)) {
				fields.add(field);
			}
		}
		return fields.toArray(new String[fields.size()]);
	}
}
