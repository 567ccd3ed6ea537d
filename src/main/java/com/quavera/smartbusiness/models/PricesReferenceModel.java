/*
 * Refuses to remove the price list with id 1: it shows the purchase_price_cant_delete alert and
 * returns false. Every other id goes through the base ReferenceModel removal unchanged.
 */
package com.quavera.smartbusiness.models;

import android.content.Context;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.ReferenceModel;

public class PricesReferenceModel extends ReferenceModel<EmptyTable> {

	public PricesReferenceModel(Reference paramMetadata) {
		super(paramMetadata);
	}

	@Override
	public boolean removeReferenceItem(long idToRemove, String itemName,
			Class<? extends EmptyTable> itemClass, Context alertCntxt) {
		
		// нельзя удалить цену закупки
		if(idToRemove == 1){
			AlertHelper.simpleAlert(alertCntxt, R.string.purchase_price_cant_delete, null).show();
			return false;
		}
		
		return super.removeReferenceItem(idToRemove, itemName, itemClass, alertCntxt);
	}

}
