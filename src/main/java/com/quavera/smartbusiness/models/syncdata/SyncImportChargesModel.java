/*
 * Maps each charge reference row of the sync XML to an ImportChargesTable staging record. The base
 * import model drives the row loop and the later move into the real table.
 */
package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.data.sync.ImportChargesTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import org.w3c.dom.Node;

public class SyncImportChargesModel extends SyncXmlImportBaseModel {
	public SyncImportChargesModel(MetadataBase pMetaDataModel) {
		super(pMetaDataModel);
	}

	@Override
	protected Class<? extends EmptyTable> getImportSrcTable() {
		return ImportChargesTable.class;
	}

	@Override
	protected EmptyTable getItem(Node row) {
		ImportChargesTable itemToReturn = new ImportChargesTable();
		itemToReturn.setCode(getDataFromFields(row, "code"));
		itemToReturn.setParent(getDataFromFields(row, "parent"));
		itemToReturn.setName(getDataFromFields(row, "name"));
		// A missing or unparsable group becomes 0. defaultSum and showInFinResReport keep whatever
		// the try-parse helpers return, with no default applied.
		Integer group = Utils.tryParseInteger(getDataFromFields(row, "group"));
		itemToReturn.setGroup(group != null ? group : 0);
		itemToReturn.defaultSum = Utils.tryParseDouble(getDataFromFields(row,
				"defaultSum"));
		itemToReturn.description = getDataFromFields(row, "description");
		itemToReturn.showInFinResReport = Utils.tryParseInteger(getDataFromFields(row,
				"showInFinResReport"));
		return itemToReturn;
	}
}
