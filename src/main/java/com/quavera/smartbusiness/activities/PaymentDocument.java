package com.quavera.smartbusiness.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavera.smartbusiness.MyMetadata;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTable;
import com.quavera.smartbusiness.data.documents.PaymentsTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.models.PaymentDocumentModel;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.activities.TableActivityListener;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LocaleHelper;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.widgets.ValueListSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Payment document: counterpart, sum, notes and the sale or purchase it pays for. A payment
 * started from a sale or purchase (or from a route trade point) comes with the "editable" extra
 * false, and then its counterpart and base document are fixed.
 */
public class PaymentDocument extends DocumentActivity {

	/**
	 * When the extra is absent, the payment stays editable.
	 */
	private static final String EXTRA_EDITABLE = "editable";

	@Override
	public PaymentDocumentModel getModel() {
		return (PaymentDocumentModel) super.getModel();
	}

	public PaymentsTable getTable() {
		return getModel().getTable();
	}

	private View.OnClickListener onCounterpartClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectFromReference(v, MyMetadata.REF_COUNTERPARTS, new TableActivityListener() {
				@Override
				public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
					getTable().setCounterpart((CounterpartsTable) selectedRecord);
					getModel().setModified(true);
					updateCounterpartView();
				}
			});
		}
	};

	/**
	 * The base document is picked in the journal of the chosen base document type.
	 */
	private View.OnClickListener onBaseDocClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Brings the spinner's base document type into the table before the journal for that
			// type is looked up.
			updateModelTable();
			Bundle extras = new Bundle();
			extras.putBoolean(OPEN_JOURANL_FOR_BASE_DOC_INPUT, true);
			selectFromJournal(v, MetadataHelper.getJournalByDocName(getTable().getBaseDocType()), extras, new TableActivityListener() {
				@Override
				public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
					// Assumes the chosen journal lists items documents.
					setBaseDocument((ItemsDocumentTable) selectedRecord);
					getModel().setModified(true);
					// setBaseDocument may fill an empty counterpart, so its view is updated too.
					updateCounterpartView();
					updateBaseDocView();
				}
			});
		}
	};

	/**
	 * A change of the base document type drops the base document chosen for the old type.
	 */
	private ValueListSpinner.Listener onBaseDocTypeSelected = new ValueListSpinner.Listener() {
		@Override
		public void onItemSelected(ValueListTable value, boolean isFirstSelection) {
			PaymentsTable table = getTable();
			// Selecting the stored type again, including the spinner's first report, keeps the
			// chosen base document.
			if (value.getValue().equals(table.getBaseDocType())) {
				return;
			}
			// Setting the first type on a payment that has none is not a change of base document
			// and does not mark it modified.
			if (table.getBaseDocType() != null) {
				table.setBaseDoc(null);
				table.setBaseDocGuidI(null);
				getModel().setModified(true);
			}
			table.setBaseDocType(value.getValue());
			updateBaseDocView();
		}
	};

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		List<ValueListTable> baseDocTypes = new ArrayList<ValueListTable>();
		// Sale is listed first, so it is the type updateModelTable takes when no selection was
		// reported.
		baseDocTypes.add(new ValueListTable(MyMetadata.DOC_SALE, Utils.getLocaleString(R.string.sale)));
		baseDocTypes.add(new ValueListTable(MyMetadata.DOC_PURCHASE, Utils.getLocaleString(R.string.purchase)));
		ValueListSpinner baseDocTypeSpinner = (ValueListSpinner) findViewById(R.id.vl_base_doc_type);
		baseDocTypeSpinner.getAdapter().setValueListItems(baseDocTypes);
		baseDocTypeSpinner.setListener(onBaseDocTypeSelected);

		findViewById(R.id.counterpart).setOnClickListener(onCounterpartClick);
		findViewById(R.id.base_doc).setOnClickListener(onBaseDocClick);
		super.onInitViews(savedInstanceState);
	}

	@Override
	protected void updateView(boolean isNew) {
		PaymentsTable table = getTable();
		setTitle(getDocumentInfo());
		((TextView) findViewById(R.id.number)).setText(getDocumentInfo());
		updateCounterpartView();
		((EditText) findViewById(R.id.sum)).setText(Utils.getRoundedDecimalString(table.getSum()));
		((EditText) findViewById(R.id.info)).setText(table.getInfo());
		updateSpinnerView(R.id.vl_base_doc_type, table.getBaseDocType());
		updateBaseDocView();
		super.updateView(isNew);
	}

	/**
	 * Sum and notes are read from the screen. The base document type comes from its spinner as
	 * soon as an item is selected; it is taken here only if no selection was reported yet.
	 */
	@Override
	public void updateModelTable() {
		PaymentsTable table = getTable();
		if (table.getBaseDocType() == null) {
			// The cast assumes the spinner holds only the ValueListTable items set in onInitViews.
			table.setBaseDocType(((ValueListTable) ((ValueListSpinner) findViewById(R.id.vl_base_doc_type))
					.getSelectedItem()).getValue());
		}

		String sumText = getTextData(R.id.sum);
		// An empty field counts as 0. The text is parsed with the locale's number format.
		double sum = sumText == null ? 0 : LocaleHelper.parseDouble(sumText);
		// Only a changed value marks the document modified.
		if (sum != table.getSum()) {
			table.setSum(sum);
			getModel().setModified(true);
		}

		String info = getTextData(R.id.info);
		String oldInfo = table.getInfo();
		// A null field and an empty or null old text count as equal; otherwise the texts are
		// compared exactly.
		if (info == null ? !Utils.isNullOrEmpty(oldInfo) : !info.equals(oldInfo)) {
			table.setInfo(info);
			getModel().setModified(true);
		}
	}

	/**
	 * A counterpart (from a route trade point) fills only the counterpart. A sale or purchase
	 * (from its payments tab or a journal inheritance) gives the base document type, the base
	 * document, its counterpart and the sum to pay.
	 */
	@Override
	protected void onBaseOnDocument(EmptyTable baseDocTable) {
		Bundle extras = getIntent().getExtras();
		if (baseDocTable instanceof CounterpartsTable) {
			getTable().setCounterpart((CounterpartsTable) baseDocTable);
		} else if (baseDocTable instanceof ItemsDocumentTable) {
			ItemsDocumentTable baseTable = (ItemsDocumentTable) baseDocTable;
			// The base document type comes from the intent extras, which must be present here.
			getTable().setBaseDocType(extras.getString(EXTRA_BASE_DOC_NAME));
			setBaseDocument(baseTable);
			getTable().setSum(baseTable.getSum());
		}
		// Any base, including a counterpart alone, leaves a new unsaved payment.
		getModel().setModified(true);
		// Only an explicit false locks the fields.
		if (!extras.getBoolean(EXTRA_EDITABLE, true)) {
			findViewById(R.id.counterpart).setEnabled(false);
			findViewById(R.id.vl_base_doc_type).setEnabled(false);
			findViewById(R.id.base_doc).setEnabled(false);
		}
	}

	private void setBaseDocument(ItemsDocumentTable baseTable) {
		getTable().setBaseDoc(baseTable.getNumber());
		getTable().setBaseDocGuidI(baseTable.getGuid_id());
		// A counterpart already chosen is kept, even when the base document names another one.
		if (getTable().getCounterpart() == null) {
			getTable().setCounterpart(baseTable.getCounterpart());
		}
	}

	private void updateCounterpartView() {
		CounterpartsTable counterpart = getTable().getCounterpart();
		((TextView) findViewById(R.id.counterpart)).setText(Utils.getUnderLineText(counterpart != null
				? counterpart.getName() : Utils.getLocaleString(R.string.select_counterpart)));
	}

	private void updateBaseDocView() {
		String baseDocDescription = getBaseDocumentDescription();
		((TextView) findViewById(R.id.base_doc)).setText(Utils.getUnderLineText(!Utils.isNullOrEmpty(baseDocDescription)
				? baseDocDescription : Utils.getLocaleString(R.string.select_document)));
	}

	/**
	 * Builds text like "<payment title> 15 <from> 01.02.2024".
	 */
	public String getDocumentInfo() {
		return getDescription(getMetadata(), getTable());
	}

	/**
	 * The saved sale or purchase this payment is for, described like getDocumentInfo. A base
	 * document that is not saved (yet) is given by its number only, and no base document by an
	 * empty string.
	 */
	public String getBaseDocumentDescription() {
		DocumentTable baseDocTable = getModel().getBaseDocumentDetails();
		if (baseDocTable == null) {
			// An empty string makes updateBaseDocView show the "select document" prompt.
			return Utils.isNullOrEmpty(getTable().getBaseDoc()) ? "" : getTable().getBaseDoc();
		}
		// The base document type must name a document known to the metadata, because
		// getDescription reads its layout.
		return getDescription(LiteErp.getMetadataManager().getDocuments().get(getTable().getBaseDocType()), baseDocTable);
	}

	private String getDescription(Document document, DocumentTable table) {
		String text = "{doc} {number} {from} {date}";
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put("{doc}", Utils.getLocaleString(document.getLayout().getTitleId()));
		tags.put("{number}", table.getNumber());
		tags.put("{from}", getResources().getString(R.string.text_from));
		tags.put("{date}", Utils.getDateString(table.getDateTime()));
		return Utils.replaceTemplate(text, tags);
	}
}
