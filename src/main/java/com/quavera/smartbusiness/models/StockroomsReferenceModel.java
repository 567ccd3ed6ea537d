/*
 * A stockroom reference model. Removing the item with id 1 shows an alert and returns false
 * without calling the base removal. Any other id goes through the inherited removal.
 */
package com.quavera.smartbusiness.models;

import android.content.Context;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.ReferenceModel;

public class StockroomsReferenceModel extends ReferenceModel<EmptyTable>
{
	public StockroomsReferenceModel(Reference metadata)
	{
		super(metadata);
	}

	@Override
	public boolean removeReferenceItem(long idToRemove, String code, Class<? extends EmptyTable> refClass, Context alertCntxt)
	{
		boolean retval = false;
		
		if (idToRemove == 1)
		{
			AlertHelper.simpleAlert(alertCntxt, R.string.text_stockroom_base_cant_delete, null).show();
		}
		else
		{
			// The result is whatever the base removal reports.
			retval = super.removeReferenceItem(idToRemove, code, refClass, alertCntxt);
		}
		
		return retval;
	}
}
