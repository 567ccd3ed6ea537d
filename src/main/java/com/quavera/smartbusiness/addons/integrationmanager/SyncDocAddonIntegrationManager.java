/*
 * Adds a data-sync submenu to a journal activity and imports or exports that journal's document
 * records through a Dropbox-backed file repository. setActivityToManage must run first: it creates
 * the repository in dbxFileMng and clears the cached document metadata. Import and export first
 * pass checkDbx and isAccessible, and export also requires an export prefix. Import may ask which
 * agent folder to read, then a date period, and builds a filename filter. Both paths end in sync,
 * which runs SyncDataManager on a background thread. A Handler then dismisses the progress dialog,
 * reports errors and refreshes the table cursor.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.FileRepositoryFactory;
import com.quavera.smartbusiness.addons.managers.SyncDataManager;
import com.quavera.smartbusiness.addons.managers.interfaces.FileRepositoryManager;
import com.quavera.smartbusiness.data.entities.RepositoryFileInfo;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.activities.JournalActivity;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.activities.MetadataWithTableViewActivity;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.data.FilterFileInfo;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.dialogs.SelectDatePeriodDialog;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.IMenuAddonIntegrationManager;
import com.obnoria.erp.managers.AssistentDialogManager;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.metadata.MetadataWithTable;
import com.obnoria.erp.models.JournalModel;
import com.obnoria.erp.models.ModelBase;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncDocAddonIntegrationManager extends InAppElementAddonIntegrationManager implements IMenuAddonIntegrationManager {

    /**
     * Created per activity in setActivityToManage; it is unset before that, so log-out, checkDbx
     * and sync depend on that call having happened.
     */
    protected FileRepositoryManager dbxFileMng;
    /**
     * Lazily cached document metadata of the managed journal, cleared whenever the managed
     * activity changes.
     */
    protected MetadataWithTable _syncMeta;

    public final static int SYNC_DATA_MENU = 6001;
    public final static int SYNC_IMPORT_ITEM = 501;
    public final static int SYNC_EXPORT_ITEM = 502;
    public final static int SYNC_SETTINGS = 503;
    public final static int SYNC_HELP = 504;
    public final static int SYNC_LOG_OUT = 505;

    public SyncDocAddonIntegrationManager(Addon addon) {
        super(addon);
    }

    @Override
    public void processOnCreateMenu(Menu menu) {

        if (showAddon()) {
            // The submenu header uses item id 1 within the SYNC_DATA_MENU group; selecting it
            // shows the info assistant and matches no case below.
            SubMenu sm = menu.addSubMenu(SYNC_DATA_MENU, 1, 1, R.string.sync_data).setIcon(R.drawable.menu_sync_data);
            sm.add(SYNC_DATA_MENU, SYNC_IMPORT_ITEM, 1, R.string.sync_import_type);
            sm.add(SYNC_DATA_MENU, SYNC_EXPORT_ITEM, 2, R.string.sync_export_type);
            sm.add(SYNC_DATA_MENU, SYNC_SETTINGS, 2, R.string.settings);
            sm.add(SYNC_DATA_MENU, SYNC_HELP, 3, R.string.sync_help);
            sm.add(SYNC_DATA_MENU, SYNC_LOG_OUT, 4, R.string.text_drop_box_logout);
        }
    }

    @Override
    public boolean processOnOptioMenuItemSelected(MenuItem item){

        boolean ret = false;
        if (item != null && item.getGroupId() != SYNC_DATA_MENU) {
            return  ret;
        }

        if (item != null && item.hasSubMenu()) {
            LiteErp.getConfiguration().getAssistenDialogManager().showDialog(true, "THIS_IS_ADDON_INFO", activityToManaged, null);
        }
        switch (item.getItemId()) {
            case SYNC_SETTINGS:
                syncSettingsAction();
                ret = true;
                break;
            case SYNC_HELP:
                syncsHelpAction();
                ret = true;
                break;
            case SYNC_IMPORT_ITEM:
                // checkDbx returns false while it starts linking the repository, so the user must
                // pick the item again after linking.
                if (checkDbx() && isAccessible()) {

                    List<ValueListTable> agents = getAgentDataToImport();
                    // The list is either empty or an "All" entry plus one entry per agent folder.
                    // For example, two folders give three entries and show the chooser. With no
                    // folders the list is empty and the import runs with no agent.
                    if (agents.size() > 1) {
                        AlertHelper.showChooseActionList(
                                activityToManaged
                                , Utils.getLocaleString(R.string.sync_data_from_users)
                                , getAgentDataToImport()
                                , new AlertHelper.onValueListSelect() {
                            @Override
                            public void onItemSelected(ValueListTable agent) {
                                // The "All" entry has the value "", which importDataAction treats
                                // the same as null and imports without an agent prefix.
                                importDataAction(agent.getValue());
                            }
                        }
                        );
                    }
                    else{
                        importDataAction(null);
                    }
                }
                ret = true;
                break;
            case SYNC_EXPORT_ITEM:
                // When the prefix is missing, checkExportPrefix shows a dialog that leads to the
                // prefix editor, and nothing is exported this time.
                if (checkDbx() && isAccessible() && checkExportPrefix()){
                    exportDataAction();
                }
                ret = true;
                break;
            case SYNC_LOG_OUT:
                dbxFileMng.unlink();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Returns whether an export prefix is set. When it is not, it shows a dialog whose OK button
     * opens syncSettingsAction.
     */
    public boolean checkExportPrefix(){

        ExportDocumentsSettings settings = (ExportDocumentsSettings)LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");
        boolean ret = !Utils.isNullOrEmpty(settings.exportPrefix);
        if (! ret){
            AlertHelper.showSimpleTextOkDialog(
                    activityToManaged,
                    Utils.getLocaleString(R.string.set_sync_prefix_title),
                    Utils.getLocaleString(R.string.set_sync_prefix_msg),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            syncSettingsAction();
                        }
            });
        }
        return ret;
    }

    /**
     * The filter name is the document name alone when agent is null or empty, otherwise agent +
     * "_" + name. For example, agent "A1" and document "Orders" give "A1_Orders". The dates are
     * widened to the start of the first day and the end of the last day.
     */
    protected void importDataAction(final String agent){
        final SelectDatePeriodDialog periodDialog = new SelectDatePeriodDialog(
                activityToManaged
                , new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        SelectDatePeriodDialog dlg = (SelectDatePeriodDialog)dialog;
                        // The period dialog is closed before the sync opens its own progress
                        // dialog.
                        dlg.cancel();
                        long dateFrom = Utils.getBeginOfDay(dlg.getDateFrom().getTime());
                        long dateTo = Utils.getEndOfDay(dlg.getDateTill().getTime());

                        MetadataWithTable orderDocs = getSyncMeta();
                        FilterFileInfo filter = new FilterFileInfo(Utils.isNullOrEmpty(agent) ? "" + orderDocs.getName() : ( agent + "_" + orderDocs.getName() ), dateFrom, dateTo);
                        ArrayList<SyncDescriptionInfo> syncData = new ArrayList<>();
                        syncData.add(new SyncDescriptionInfo(orderDocs, SyncDataManager.SyncType.Import, filter));
                        // Imported records use the Insert action type.
                        sync(syncData, SyncXmlImportBaseModel.ImportActionType.Insert);

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    }
            }
        });
        // Both the min and max dates given to the dialog are today's date from
        // Utils.getDateWithoutHS.
        long today = Utils.getDateWithoutHS(new Date(System.currentTimeMillis()));
        periodDialog.setMinDate(today).setMaxDate(today).show();
    }

    /**
     * Export passes no filter and no action type, so sync leaves SyncDataManager's own default
     * action unchanged.
     */
    protected void exportDataAction() {

        final MetadataWithTable orderDocs = getSyncMeta();
        ArrayList<SyncDescriptionInfo> syncData = new ArrayList<>();
        syncData.add(new SyncDescriptionInfo(orderDocs, SyncDataManager.SyncType.Export, null));
        sync(syncData, null);
    }

    /**
     * Edits the export prefix, shown to the user as the agent code. The entered value is trimmed
     * and has every space removed, so " A 1 " is saved as "A1".
     */
    protected void syncSettingsAction() {
        ExportDocumentsSettings settings = (ExportDocumentsSettings)LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");
        AlertHelper.showTextBoxAlert(activityToManaged
                , Utils.getLocaleString(R.string.sync_export_agent_code_title)
                , Utils.getLocaleString(R.string.sync_export_agent_code)
                , settings.getExportPrefix()
                , new AlertHelper.OnTextBoxClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String textBoxValue) {

                // Settings are fetched again inside the callback so the edit applies to the
                // current settings instance at save time.
                ExportDocumentsSettings settings = (ExportDocumentsSettings)LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");
                String oldSettingsPrefix = settings.exportPrefix;

                settings.exportPrefix = textBoxValue.trim().replace(" ", "");
                settings.saveSettingsData();

                // Existing journal rows are rewritten only when the new prefix is non-empty and
                // differs from the old one. Their agent_code changes from the old value to the new
                // one and the table cursor is reloaded. Clearing the prefix saves an empty value
                // but leaves the rows alone.
                if (!Utils.isNullOrEmpty(settings.exportPrefix) && !settings.exportPrefix.equals(oldSettingsPrefix)) {
                    MetadataWithTableViewActivity activity = getActivityToManage();
                    ModelBase model = activity.getMetadata().getModelInstance();
                    if (model instanceof JournalModel) {
                        ((JournalModel) model).updateFieldValue(
                                "agent_code",
                                oldSettingsPrefix,
                                settings.exportPrefix);
                        activity.getTableView().updateCursor(null);
                    }
                }
            }

            @Override
            public void onInitializeLayout(ViewGroup textBoxLayout, Context cntxt) {
            }
        });
    }

    protected void syncsHelpAction() {
        AlertHelper.showWebViewOkDialog(
                activityToManaged, Utils.getLocaleString(R.string.import_help), R.raw.how_to_sync_info);
    }

    /**
     * Assumes the managed activity is a MetadataWithTableViewActivity; any other activity type
     * throws ClassCastException.
     */
    protected MetadataWithTableViewActivity getActivityToManage() {
        return (MetadataWithTableViewActivity) activityToManaged;
    }


    /**
     * Runs after the user confirms the result dialog. It assumes the activity is a JournalActivity
     * and reloads its table cursor to show imported or changed rows.
     */
    protected void syncDataFinished(){

        MetadataWithTableViewActivity activity = getActivityToManage();
        ( (JournalActivity)activity).getTableView().updateCursor(null);
    }

    /**
     * Processes the descriptions in list order on a worker thread. An empty list returns before
     * any dialog appears. The no-argument Handler binds to the calling thread's Looper, so sync
     * must be called from the UI thread. Otherwise the Handler cannot be created or its dialogs
     * cannot be shown.
     */
    protected void sync( final List<SyncDescriptionInfo> metaToSync, final SyncXmlImportBaseModel.ImportActionType actionType ) {

        if (metaToSync.size() == 0){
            return;
        }
        // One SyncDataManager is shared by the worker and the Handler; the Handler reads
        // getErrors() only after the worker has finished every sync.
        final SyncDataManager sync = new SyncDataManager(activityToManaged, dbxFileMng);
        if (actionType != null){
            sync.setImportActionType(actionType);
        }
        final ProgressDialog progressDialog = ProgressDialog.show(
                activityToManaged
                , Utils.getLocaleString(R.string.process)
                , Utils.getLocaleString(R.string.process));

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // The done message is chosen from the first description's syncType alone, and any
                // collected error text is appended to it.
                AlertHelper.showSimpleTextOkDialog(activityToManaged
                        , Utils.getLocaleString(R.string.sync_text)
                        , Utils.getLocaleString( ( metaToSync.get(0).syncType == SyncDataManager.SyncType.Export ? R.string.sync_export_orders_done : R.string.sync_import_orders_done) ) + sync.getErrors()
                        , new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        syncDataFinished();
                    }
                });
            }
        };



        Thread recalculateThread = new Thread() {
            @Override
            public void run() {

                for(SyncDescriptionInfo syncDescriptionInfo : metaToSync){
                    sync.syncData(syncDescriptionInfo.dataToSync, syncDescriptionInfo.syncType, syncDescriptionInfo.filterInfo);
                }
                // The message is sent only after the loop completes, so the progress dialog stays
                // up for the whole run.
                handler.sendEmptyMessage(0);
            }
        };
        recalculateThread.start();
    }

    /**
     * Returns true only when the repository is already linked. Otherwise it starts linking, with
     * the value 2, either directly or after the "DROPBOX_ASSISTANT" assistant when that help is
     * enabled, and returns false.
     */
    protected boolean checkDbx() {
        boolean ret = true;
        if (!dbxFileMng.isLinkedToRepository()) {

            if (AssistentDialogManager.getHelpSettings("DROPBOX_ASSISTANT").showSettings) {
                Utils.showAssistent(activityToManaged, "DROPBOX_ASSISTANT", new AssistentDialogManager.OnClickListener() {
                    @Override
                    public void onClick() {
                        dbxFileMng.linkToRepository(activityToManaged, 2);
                    }
                });
            } else {
                dbxFileMng.linkToRepository(activityToManaged, 2);
            }
            ret = false;
        }
        return ret;
    }

    /**
     * Each managed activity gets its own repository, and the metadata cache is cleared so
     * getSyncMeta reads the new activity's journal.
     */
    @Override
    public void setActivityToManage(MetadataBaseActivity activityToManaged){
        super.setActivityToManage(activityToManaged);
        dbxFileMng = FileRepositoryFactory.createDropBoxFileRepository(activityToManaged);
        _syncMeta = null;
    }

    @Override
    public boolean processUISuccessInstallAddon() {
        // No UI refresh is done after install, so this always reports false.
        return false;
    }

    @Override
    protected InAppItemInfo getInAppAddonSettings() {
        InAppItemsSettings manager = (InAppItemsSettings)SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
        return manager.getInAppSettingsBySku("sync_data");
    }

    protected String getSyncDataPath(){
        // "{agent}" is always replaced with an empty string, so a document named "Orders" gives
        // "sync/Orders".
        return "sync/{doc}{agent}".replace("{agent}", "").replace("{doc}", getSyncMeta().getName());
    }

    protected MetadataWithTable getSyncMeta(){
        if ( _syncMeta == null ){
            // Assumes the activity's metadata is a Journal and caches the document it describes.
            _syncMeta = ((Journal)activityToManaged.getMetadata()).getDocument();
        }
        return _syncMeta;
    }

    protected List<ValueListTable> getAgentDataToImport(){
        List<ValueListTable> items = new ArrayList<>();
        // Each folder name under the sync path is treated as an agent code and is used as both the
        // value and the label of its entry.
        List<RepositoryFileInfo> refsImportFiles = dbxFileMng.getFolders(getSyncDataPath(), false, null);
        if (refsImportFiles.size() > 0) {
            items.add(new ValueListTable("", Utils.getLocaleString(R.string.all_text)));
            //add prefixes from DBX
            for (RepositoryFileInfo dbxFileInfo : refsImportFiles) {
                String agentCode = dbxFileInfo.getName();
                items.add(new ValueListTable(agentCode, agentCode));
            }
        }
        return items;
    }

    /**
     * One unit of sync work: the metadata to transfer, the direction, and a file filter, which is
     * null for export.
     */
    public static class SyncDescriptionInfo{
       public SyncDataManager.SyncType syncType;
       public FilterFileInfo filterInfo;
       public MetadataWithTable dataToSync;

       public SyncDescriptionInfo(MetadataWithTable dataToSync, SyncDataManager.SyncType syncType, FilterFileInfo filterInfo){
           this.dataToSync = dataToSync;
           this.syncType = syncType;
           this.filterInfo = filterInfo;
       }
    }
}
