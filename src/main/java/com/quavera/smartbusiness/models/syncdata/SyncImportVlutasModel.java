/*
 * Turns each currency row of an XML sync feed into an ImportValutasTable record with code, name
 * and exchange rate, while the base model reads the rows and stores the records.
 */
package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.data.sync.ImportValutasTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import org.w3c.dom.Node;

public class SyncImportVlutasModel extends SyncXmlImportBaseModel {
    public SyncImportVlutasModel(MetadataBase metaDataModel) {
        super(metaDataModel);
    }

    @Override
    protected Class<? extends EmptyTable> getImportSrcTable() {
        return ImportValutasTable.class;
    }

    @Override
    protected EmptyTable getItem(Node row) {
        ImportValutasTable itemToReturn = new ImportValutasTable();
        itemToReturn.setCode(getDataFromFields(row, "code"));
        itemToReturn.setName(getDataFromFields(row, "name"));
        // The rate text is passed through Utils.tryParseDouble and handed to the setter as is, so
        // whatever that helper returns for a missing or bad value is what gets stored.
        itemToReturn.setCurrencyRate(Utils.tryParseDouble(getDataFromFields(row, "currency_rate")));
        return itemToReturn;
    }
}
