/*
 * Shows a charge document's title and number, its charge type, sum and description, and writes
 * edits back to the model's ChargesDocumentTable. Picking a charge type first copies the typed
 * fields into the table, then stores the picked record. It fills in the type's default sum only
 * while the sum is still zero, and marks the model modified. updateModelTable marks the model
 * modified only for a field whose value differs from the table's, so an unchanged screen leaves
 * the model unmodified.
 */
package com.quavera.smartbusiness.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavera.smartbusiness.MyMetadata;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.ChargesDocumentTable;
import com.quavera.smartbusiness.data.references.ChargesTable;
import com.quavera.smartbusiness.models.ChargeDocumentModel;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.activities.TableActivityListener;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LocaleHelper;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

/**
 * Charge (expense) document: charge type, sum and description.
 */
public class ChargeDocument extends DocumentActivity {

	@Override
	public ChargeDocumentModel getModel() {
		// The base activity must hold a ChargeDocumentModel here, otherwise this cast throws
		// ClassCastException.
		return (ChargeDocumentModel) super.getModel();
	}

	public ChargesDocumentTable getTable() {
		return getModel().getTable();
	}

	/**
	 * A document without a sum takes the default sum of the chosen charge type.
	 */
	private View.OnClickListener onChargeTypeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The typed sum and description reach the table before the selector opens, so the
			// zero-sum test below sees what the user typed rather than the last stored value.
			updateModelTable();
			selectFromReference(v, MyMetadata.REF_CHARGES, new TableActivityListener() {
				@Override
				public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
					ChargesTable chargeType = (ChargesTable) selectedRecord;
					getTable().setChargeType(chargeType);
					// Only a zero sum takes the default: with sum 0 and default 150 the sum
					// becomes 150, while a typed 80 stays 80. The field is rewritten too,
					// otherwise the next updateModelTable would read the old text and set the sum
					// back.
					if (getTable().getSum() == 0 && chargeType.defaultSum != null) {
						getTable().setSum(chargeType.defaultSum);
						((EditText) findViewById(R.id.sum)).setText(Utils.getRoundedDecimalString(getTable().getSum()));
					}
					getModel().setModified(true);
					updateChargeTypeView();
				}
			});
		}
	};

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		findViewById(R.id.charge).setOnClickListener(onChargeTypeClick);
		super.onInitViews(savedInstanceState);
	}

	@Override
	protected void updateView(boolean isNew) {
		setTitle(getDocumentInfo());
		((TextView) findViewById(R.id.number)).setText(getDocumentInfo());
		updateChargeTypeView();
		((EditText) findViewById(R.id.sum)).setText(Utils.getRoundedDecimalString(getTable().getSum()));
		((EditText) findViewById(R.id.info)).setText(getTable().getDescription());
		super.updateView(isNew);
	}

	@Override
	public void updateModelTable() {
		ChargesDocumentTable table = getTable();

		String sumText = getTextData(R.id.sum);
		// A null field text counts as 0; for example, a stored sum of 12.5 and a null field give 0
		// and mark the model modified.
		double sum = sumText == null ? 0 : LocaleHelper.parseDouble(sumText);
		if (sum != table.getSum()) {
			table.setSum(sum);
			getModel().setModified(true);
		}

		String description = getTextData(R.id.info);
		String oldDescription = table.getDescription();
		// A null field counts as unchanged only when the stored description is null or empty;
		// otherwise any text difference, including a null stored value against a typed one, is a
		// change.
		if (description == null ? !Utils.isNullOrEmpty(oldDescription) : !description.equals(oldDescription)) {
			table.setDescription(description);
			getModel().setModified(true);
		}
	}

	private void updateChargeTypeView() {
		// With no charge type chosen, the underlined link shows the "select charge type" prompt
		// instead.
		ChargesTable chargeType = getTable().getChargeType();
		((TextView) findViewById(R.id.charge)).setText(Utils.getUnderLineText(chargeType != null
				? chargeType.getName() : Utils.getLocaleString(R.string.select_charge_type)));
	}

	/**
	 * Builds text like "<charge title> 15 <from> 01.02.2024".
	 */
	public String getDocumentInfo() {
		// Each tag in the template is replaced by its value from the map.
		String text = "{doc} {number} {from} {date}";
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put("{doc}", Utils.getLocaleString(getMetadata().getLayout().getTitleId()));
		tags.put("{number}", getTable().getNumber());
		tags.put("{from}", getResources().getString(R.string.text_from));
		tags.put("{date}", Utils.getDateString(getTable().getDateTime()));
		return Utils.replaceTemplate(text, tags);
	}
}
