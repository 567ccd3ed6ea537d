/*
 * Edits the price of one item in one price type, plus a second base-currency price when that price
 * type has a base currency. setContext inflates the layout and finds the captions and inputs.
 * setData must come next, because it stores the ItemsPricesTable that both getters later change.
 * getData and getValue copy the typed text back into that same object and return it, so the caller
 * receives the instance it passed in.
 */
package com.quavera.smartbusiness.hints;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.dynamicsdata.DynamicView;
import com.obnoria.erp.helpers.Utils;

public class PriceValueView extends DynamicView {

	private ItemsPricesTable data;
	private View layout;
	private EditText etPriceValue;
	private EditText etBasePriceValue;
	private TextView tvCaptionPrice;
	private Context cntxt;
	private TextView tvCaptionBasePrice;
	private UIHint info;

	public PriceValueView() {
	}

	@Override
	public void setDisplayCaption(String captionToDisplay) {
	}

	@Override
	public void setData(Object value) {
		data = (ItemsPricesTable) value;
		// data and its getPrice() must be non-null here, or this line throws.
		tvCaptionPrice.setText(data.getPrice().getName() + ":");
		etPriceValue
				.setText(data.getPriceValue() != null ? String.valueOf(data
						.getPriceValue()) : "");
		etPriceValue.setHint(data.getPrice().getName());
		// The base-price caption and input are shown only when the price type has a base currency.
		hideBasePrice(!data.getPrice().hasBaseValuta());
		if(data.getPrice().hasBaseValuta()){
			PricesTable price=data.getPrice();
			// A price named Retail with base currency USD gives the caption "Retail(USD):".
			String priceName=price.getName()+"("+price.getBaseValuta().getName()+")";
			tvCaptionBasePrice.setText( priceName + ":");
			etBasePriceValue
				.setText(data.getBasePriceValue() != null ? String.valueOf(data
						.getBasePriceValue()) : "");
			etBasePriceValue.setHint(priceName);
		}
	}
	
	private void hideBasePrice(boolean hide){
		tvCaptionBasePrice.setVisibility(hide?View.GONE:View.VISIBLE);
		etBasePriceValue.setVisibility(hide?View.GONE:View.VISIBLE);
	}
	
	/**
	 * Empty text is stored as 0; "12.5" becomes 12.5. Text that is not a number makes parseDouble
	 * throw NumberFormatException.
	 */
	private void updateDataFromUI(){
		String priceVal = etPriceValue.getText().toString();
		data.setPriceValue(Utils.isNullOrEmpty(priceVal) ? 0 : Double
				.parseDouble(priceVal));
		// The base price is written back only while its row is shown. Otherwise the object keeps
		// its earlier base value.
		if(data.getPrice().hasBaseValuta()){
			String basePriceVal = etBasePriceValue.getText().toString();
			data.setBasePriceValue(Utils.isNullOrEmpty(basePriceVal) ? 0 : Double
					.parseDouble(basePriceVal));
		}
	}

	@Override
	public Object getData() {
		// Reads the inputs before returning, so the result reflects the current edits.
		updateDataFromUI();
		return data;
	}

	@Override
	public Object getValue() {
		updateDataFromUI();
		return data;
	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public void setContext(Context cntxt) {
		this.cntxt = cntxt;
		LayoutInflater inflater = (LayoutInflater) this.cntxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; getView hands this root to the form.
		layout = inflater.inflate(R.layout.item_prices_value_view, null);
		tvCaptionPrice = (TextView) layout.findViewById(R.id.tvPriceCaption);
		etPriceValue = (EditText) layout.findViewById(R.id.etPriceValue);
		tvCaptionBasePrice = (TextView) layout.findViewById(R.id.tvBasePriceCaption);
		etBasePriceValue = (EditText) layout.findViewById(R.id.etBasePriceValue); 
	}

	@Override
	public void setHintInfo(UIHint info) {
		this.info=info;		
	}
}
