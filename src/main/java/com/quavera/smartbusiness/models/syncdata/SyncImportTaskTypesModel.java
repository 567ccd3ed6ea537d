/*
 * Turns each task type row of an XML sync feed into an ImportTaskTypesTable record with code,
 * parent, name, group and description, while the base model reads the rows and stores the records.
 */
package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.data.sync.ImportTaskTypesTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import org.w3c.dom.Node;

public class SyncImportTaskTypesModel extends SyncXmlImportBaseModel {
    public SyncImportTaskTypesModel(MetadataBase metaDataModel) {
        super(metaDataModel);
    }

    @Override
    protected Class<? extends EmptyTable> getImportSrcTable() {
        return ImportTaskTypesTable.class;
    }

    @Override
    protected EmptyTable getItem(Node row) {
        ImportTaskTypesTable itemToReturn = new ImportTaskTypesTable();
        itemToReturn.setCode(getDataFromFields(row, "code"));
        itemToReturn.setParent(getDataFromFields(row, "parent"));
        itemToReturn.setName(getDataFromFields(row, "name"));
        // When tryParseInteger yields null, the group is stored as 0, so the record never holds a
        // null group; a parsed "3" is stored as 3.
        Integer group = Utils.tryParseInteger(getDataFromFields(row, "group"));
        itemToReturn.setGroup(group != null ? group.intValue() : 0);
        itemToReturn.description = getDataFromFields(row, "description");
        return itemToReturn;
    }
}
