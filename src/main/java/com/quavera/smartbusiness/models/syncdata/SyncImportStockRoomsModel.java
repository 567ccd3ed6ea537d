/*
 * Turns each stockroom row of an XML sync feed into an ImportStockroomsTable record holding code,
 * name and description, while the base model reads the rows and stores the records.
 */
package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.data.sync.ImportStockroomsTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import org.w3c.dom.Node;

public class SyncImportStockRoomsModel extends SyncXmlImportBaseModel {
    public SyncImportStockRoomsModel(MetadataBase metaDataModel) {
        super(metaDataModel);
    }

    @Override
    protected Class<? extends EmptyTable> getImportSrcTable() {
        return ImportStockroomsTable.class;
    }

    /**
     * Called once per XML row; each value is looked up by field name through getDataFromFields.
     */
    @Override
    protected EmptyTable getItem(Node row) {
        ImportStockroomsTable itemToReturn = new ImportStockroomsTable();
        itemToReturn.setCode(getDataFromFields(row, "code"));
        itemToReturn.setName(getDataFromFields(row, "name"));
        itemToReturn.description = getDataFromFields(row, "description");
        return itemToReturn;
    }
}
