/*
 * Holds a metadata object for database import and export, read back as MetadataWithTable; both
 * sync methods do nothing here.
 */
package com.obnoria.erp.models;

import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataWithTable;

public class SyncDbBaseModel {
    protected MetadataBase metaData;

    public SyncDbBaseModel(MetadataBase metaDataModel) {
        metaData = metaDataModel;
    }

    protected MetadataWithTable getMetaData() {
        return (MetadataWithTable) metaData;
    }


    public void exportDb() {
    }

    public void importDb() {
    }
}
