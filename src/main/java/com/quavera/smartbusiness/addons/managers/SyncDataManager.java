/*
 * Moves data for one metadata object between the app and a file repository. syncData stores the
 * object, direction and optional filter in fields, then dispatches to import or export. The
 * protected methods and the one-argument getSyncPath read those fields, so they only work after
 * syncData has set them. Import lists matching repository files under a sync path, reads each as
 * UTF-8 XML, passes it to the object's import model and collects each output journal into errors.
 * Export writes unsynced data to local files, uploads them under a sync path and updates sync
 * status when the upload succeeds.
 */
package com.quavera.smartbusiness.addons.managers;

import android.app.Activity;
import android.util.Xml;

import com.quavera.smartbusiness.addons.managers.interfaces.FileRepositoryManager;
import com.quavera.smartbusiness.data.entities.RepositoryFileInfo;
import com.quavera.smartbusiness.data.references.ExportFileInfo;
import com.quavera.smartbusiness.helpers.ExportHelper;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.models.syncdata.MustActivityInitialized;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.data.FilterFileInfo;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.MetadataWithTable;
import com.obnoria.erp.models.SyncExportBaseModel;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.util.List;

public class SyncDataManager {
    /**
     * getSyncPath replaces {doc} and {agent}; {agent} becomes either "" or "/<agent>".
     */
    public static final String SYNC_DOC_PATH = "sync/{doc}{agent}";
    public static final String SYNC_REFS_PATH = "sync/refs{agent}";
    public enum SyncType {
        Export,
        Import
    }

    /**
     * Import output journals accumulate here across all files and all syncData calls. Only the
     * constructor resets it, so getErrors returns everything collected by this instance.
     */
    StringBuilder errors = new StringBuilder();

    protected SyncType syncType;
    protected MetadataWithTable dataToSync;
    protected FileRepositoryManager fileRepositoryMng;
    protected Activity syncActivity;
    protected ExportDocumentsSettings exportSettings;
    protected FilterFileInfo filterInfo;
    SyncXmlImportBaseModel.ImportActionType importActionType;


    public SyncDataManager(Activity syncActivity, FileRepositoryManager dbxFileMng) {
        this.fileRepositoryMng = dbxFileMng;
        this.syncActivity = syncActivity;
        exportSettings = (ExportDocumentsSettings)(SbLiteErp.getConfiguration().
                getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS"));
        // UpdateAndInsert is the default until setImportActionType is called.
        this.importActionType = SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert;
        this.errors = new StringBuilder();
    }

    public String getErrors() {
        return errors.toString();
    }

    /**
     * Returns this for chaining, e.g. new SyncDataManager(a, m).setImportActionType(t).syncData(d,
     * SyncType.Import, null).
     */
    public SyncDataManager setImportActionType(SyncXmlImportBaseModel.ImportActionType actionType) {
        this.importActionType = actionType;
        return this;
    }

    public void syncData(MetadataWithTable dataToSync, SyncType syncType, FilterFileInfo filterInfo) {
        this.syncType = syncType;
        this.dataToSync = dataToSync;
        this.filterInfo = filterInfo;
        // A null syncType matches neither branch, so nothing happens.
        if (syncType == SyncType.Import) {
            importData();
        } else if (syncType == SyncType.Export) {
            exportData();
        }
    }

    protected void importData() {
        // Without a filter, files are matched by metadata name only; with one, the start and end
        // file times are copied too. The agent part of the path comes from fileNameContainsString,
        // e.g. "A7_x" gives sync/refs/A7 for a reference.
        FilterFileInfo info = filterInfo == null ? new FilterFileInfo(dataToSync.getName()) :
                new FilterFileInfo(dataToSync.getName(), filterInfo.startFileTime, filterInfo.endFileTime);
        List<RepositoryFileInfo> filesToimport = fileRepositoryMng.
                getFiles(getSyncPath(filterInfo == null || filterInfo.fileNameContainsString == null ? "" : filterInfo.fileNameContainsString), info);

        importData(filesToimport);
    }

    protected void importData(List<RepositoryFileInfo> filesToimport){
        // Files are processed in list order. A file with null or empty content is skipped; every
        // other file is imported and its journal appended.
        for (RepositoryFileInfo dbxFileInfo : filesToimport) {
            System.out.println("Import the file : " + dbxFileInfo.getName());
            String xml = fileRepositoryMng.readFileContent(dbxFileInfo.getPath(), Xml.Encoding.UTF_8.toString());
            if(!Utils.isNullOrEmpty(xml)){
                dataToSync.getImportModelInstance().importData(xml, importActionType);
                errors.append(dataToSync.getImportModelInstance().getOutPutJournal());
            }
        }
    }

    protected void exportData() {
        // The flag passed last is true for every type except references, and "xml" is the file
        // extension.
        String exportFileNameTemplate =
                ExportHelper.getFilePathForDocToExport(syncActivity, exportSettings,
                dataToSync, "xml", false, dataToSync.getType() != MetadataTypes.REFERENCE);

        SyncExportBaseModel exportModel = dataToSync.getExportModelInstance();
        // Models that need an Activity get it before any export method is called on them.
        if(exportModel instanceof MustActivityInitialized){
            ((MustActivityInitialized)exportModel).setActivity(syncActivity);                                   
        }

        // When the model's full custom export succeeds, the standard export, upload and status
        // update below are all skipped.
        if(!exportModel.IsFullCustomExportSuccess(syncActivity)){                                                             
            List<String> exportResults = exportModel.exportNotSync(exportFileNameTemplate);

            // With nothing exported (null or empty list), this returns before the export number is
            // increased or the repository is touched.
            if(exportResults == null || exportResults.size() == 0){
                return;
            }

            // The counter is increased before the upload, so it advances even when the upload
            // below fails.
            exportSettings.increaseLastExportNumber(dataToSync.getName());

            List<ExportFileInfo> exportedFilesInfo = ExportFileInfo
                    .getExportFileInfo(getSyncPath(exportSettings.getExportPrefix() + "_meta"), exportResults);

            if(fileRepositoryMng.exportToRepository(exportedFilesInfo, true)){
                // Sync status is updated only when the repository reports success.
                exportModel.updateSyncStatus();
            }
        }
    }

    private String getSyncPath(String syncFileInfo) {
        // This uses the dataToSync field, so it needs syncData to have run first.
        return getSyncPath(syncFileInfo, dataToSync);
    }

    /**
     * The agent is the text before the first "_", used only when there is a second part; e.g.
     * "A7_meta" -> "sync/refs/A7" for a reference, while "meta" gives no agent part, nor does the
     * bare metadata name ("ref_charges").
     */
    public static String getSyncPath(String syncFileInfo, MetadataWithTable dataToSync) {
        String agent = "";
        String[] syncFileInfoParts = syncFileInfo.split("_");
        // Only the first segment becomes the agent, e.g. "A7_B_meta" gives "/A7". An empty string
        // splits into one part, so it adds no agent.
        if(syncFileInfoParts.length > 1 && !Utils.isNullOrEmpty(syncFileInfoParts[0]) && !syncFileInfo.equals(dataToSync.getName())){
            agent = "/" + syncFileInfoParts[0];
        }
        // All references share sync/refs plus the agent. Other types get a folder per metadata
        // name, e.g. "orders" with agent "/A7" gives sync/orders/A7.
        return dataToSync.getType() != MetadataTypes.REFERENCE ?
                SYNC_DOC_PATH.replace("{doc}", dataToSync.getName()).replace("{agent}", agent) :
                SYNC_REFS_PATH.replace("{agent}", agent);
    }


}
