/*
 * Abstract base for export models: subclasses write unsynced records to files named from a
 * template and then mark them as synced, while the stored metadata is read back as
 * MetadataWithTable.
 */
package com.obnoria.erp.models;

import android.app.Activity;

import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataWithTable;

import java.util.List;

public abstract class SyncExportBaseModel {

    /**
     * Single-method callback held in connectToDbx once setConnectToDbx is called.
     */
    public interface ConnectTodbx {
        void connect();
    }

    protected ConnectTodbx connectToDbx;
    protected MetadataBase metaData;

    public SyncExportBaseModel(MetadataBase metaDataModel) {
        metaData = metaDataModel;
    }

    protected MetadataWithTable getMetaData() {
        return (MetadataWithTable) metaData;
    }


    public boolean IsFullCustomExportSuccess(Activity activity) {
        return false;
    }


    public abstract List<String> exportNotSync(String sFileName);

    public abstract void updateSyncStatus();

    public void setConnectToDbx(ConnectTodbx connectToDbx) {
        this.connectToDbx = connectToDbx;
    }
}
