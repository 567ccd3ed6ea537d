/*
 * Lets the user pick a sync direction (export or import) and a data set (orders or base
 * references), then runs a SyncDataManager over the file repository on a background thread. The
 * two spinner listeners store the choices in syncType and dataToSyncCode, which the sync button
 * and the worker thread then read. If the repository is not linked yet, the button only starts
 * linking and does not sync. Importing orders first asks for a date period and passes it on as a
 * filter. When the worker ends, it messages a Handler that dismisses the progress dialog and shows
 * the chosen sync type followed by the manager's errors.
 */
package com.quavera.smartbusiness.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.FileRepositoryFactory;
import com.quavera.smartbusiness.addons.managers.SyncDataManager;
import com.quavera.smartbusiness.addons.managers.interfaces.FileRepositoryManager;
import com.quavera.smartbusiness.data.references.ExportFileInfo;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.data.FilterFileInfo;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.dialogs.SelectDatePeriodDialog;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.MetadataWithTable;
import com.obnoria.erp.models.SyncXmlImportBaseModel;
import com.obnoria.erp.widgets.ValueListSpinner;

import java.util.ArrayList;
import java.util.List;

public class SyncDocsActivity extends Activity {


    /**
     * Created in onCreate after initializeData has registered the button listener, which is safe
     * because that listener reads it only when clicked.
     */
    protected FileRepositoryManager dbxFileMng;


    protected ArrayList<ExportFileInfo> exportedDocsUris;
    protected String exportLogInfo;


    /**
     * Set only by the spinner listeners and read later by the sync button and the worker thread.
     */
    protected SyncDataManager.SyncType syncType;
    protected String dataToSyncCode;

    /**
     * Looked up by key when the activity instance is constructed, before onCreate runs.
     */
    protected ExportDocumentsSettings settings = (ExportDocumentsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");

    /**
     * Kept as a field because the result handler reads its selected item's presentation.
     */
    private ValueListSpinner vlSyncType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header button in the custom menu opens the standard options menu.
        Utils.initializeCustomMenu(this, R.layout.sync_data, Utils.getLocaleString(R.string.sync_data), R.drawable.ic_menu_smalltiles, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        }, null);

        // Must run after the layout is set, because it finds views by id.
        initializeData();
        dbxFileMng = FileRepositoryFactory.createDropBoxFileRepository(this);
    }

    protected void initializeData() {
        vlSyncType = (ValueListSpinner) findViewById(R.id.vlSyncType);
        // Item values are the SyncType constants' string forms, so the listener can map them back
        // with valueOf.
        vlSyncType.getAdapter().setValueListItems(getSyncTypes());
        vlSyncType.setListener(new ValueListSpinner.Listener() {
            @Override
            public void onItemSelected(ValueListTable item, boolean isInitialization) {
                // For example, the value "Import" gives SyncType.Import; a value that names no
                // constant would make valueOf throw IllegalArgumentException.
                syncType = SyncDataManager.SyncType.valueOf(item.getValue());
                TextView tv = (TextView) findViewById(R.id.tvsyncTypeInfo);
                tv.setText(syncType == SyncDataManager.SyncType.Export ? R.string.sync_export_type_info : R.string.sync_import_type_info);
            }
        });


        ValueListSpinner vlDataToSync = (ValueListSpinner) findViewById(R.id.vlDataToSync);
        vlDataToSync.getAdapter().setValueListItems(getDataTosync());
        vlDataToSync.setListener(new ValueListSpinner.Listener() {
            @Override
            public void onItemSelected(ValueListTable item, boolean isInitialization) {
                dataToSyncCode = item.getValue();
                TextView tv = (TextView) findViewById(R.id.tvDataToSyncInfo);
                // Only "base_refs" gets the base-references text; any other code, "orders"
                // included, shows the orders text.
                tv.setText(item.getValue().equals("base_refs") ? R.string.sync_base_refs_info : R.string.sync_docs_orders_info);
            }
        });

        ((Button) findViewById(R.id.btnSync)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dbxFileMng.isLinkedToRepository()) {
                    // 2 is the request code for linking to the repository
                    dbxFileMng.linkToRepository(SyncDocsActivity.this, 2);
                } else {
                    // Only an import of orders asks for a period; exporting orders and syncing
                    // base references both pass a null filter.
                    if (syncType == SyncDataManager.SyncType.Import && dataToSyncCode.equals("orders")) {
                        SelectDatePeriodDialog periodDialog = new SelectDatePeriodDialog(SyncDocsActivity.this, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Only the positive button starts a sync; any other button
                                    // leaves the dialog without syncing.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        SelectDatePeriodDialog dlg = (SelectDatePeriodDialog) dialog;

                                        dlg.cancel();

                                        // Both bounds are cut to the start of their day, so
                                        // choosing a single day gives dateFrom equal to dateTo.
                                        long dateFrom = Utils.getBeginOfDay(dlg.getDateFrom().getTime());
                                        long dateTo = Utils.getBeginOfDay(dlg.getDateTill().getTime());

                                        FilterFileInfo filter = new FilterFileInfo(dateFrom, dateTo);

                                        sync(filter);
                                        break;
                                }
                            }
                        });

                        // The start of today is passed as the dialog's minimum date.
                        periodDialog.setMinDate(Utils.getBeginOfDay(System.currentTimeMillis())).show();
                    } else {
                        sync(null);
                    }
                }
            }
        });

    }

    protected void sync(final FilterFileInfo filterInfo) {
        // A new manager is made for each sync, and the handler reads its collected errors after
        // the thread ends.
        final SyncDataManager sync = new SyncDataManager(this, dbxFileMng);

        final ProgressDialog progressDialog = ProgressDialog.show(SyncDocsActivity.this, "Export",
                Utils.getLocaleString(R.string.process));
        exportLogInfo = "";

        // Created here on the UI thread, so handleMessage runs on that thread, where dismissing
        // and showing dialogs must happen.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // The text is the selected sync type's presentation with sync.getErrors() added
                // straight after it, with no separator.
                AlertHelper.showSimpleTextOkDialog(SyncDocsActivity.this, Utils.getLocaleString(R.string.sync_text), ((ValueListTable) vlSyncType.getSelectedItem()).getPresentation() + sync.getErrors(), null);
            }
        };

        final Thread recalculateThread = new Thread() {

            @Override
            public void run() {
                // Base references sync three references in a fixed order (counterparts, prices,
                // items) and never use a filter.
                if (dataToSyncCode.equals("base_refs")) {
                    sync.syncData((MetadataWithTable) LiteErp.getMetadataManager().getMetadata("counterparts", MetadataTypes.REFERENCE), syncType, null);
                    sync.syncData((MetadataWithTable) LiteErp.getMetadataManager().getMetadata("prices", MetadataTypes.REFERENCE), syncType, null);
                    sync.syncData((MetadataWithTable) LiteErp.getMetadataManager().getMetadata("items", MetadataTypes.REFERENCE), syncType, null);
                } else if (dataToSyncCode.equals("orders")) {
                    // Documents have no code to update by; they are inserted, as from a journal.
                    sync.setImportActionType(SyncXmlImportBaseModel.ImportActionType.Insert);
                    sync.syncData((MetadataWithTable) LiteErp.getMetadataManager().getMetadata("order", MetadataTypes.DOCUMENT), syncType, filterInfo);
                }
                // Sent after either branch, and also when the code matches neither branch, so the
                // dialog is dismissed whenever the worker returns normally.
                handler.sendEmptyMessage(0);
            }
        };

        recalculateThread.start();
    }

    /**
     * The codes "orders" and "base_refs" must match the literals compared in the listeners, the
     * button and the worker.
     */
    protected List<ValueListTable> getDataTosync() {
        List<ValueListTable> types = new ArrayList<>();
        types.add(new ValueListTable("orders", Utils.getLocaleString(R.string.sync_docs_orders)));
        types.add(new ValueListTable("base_refs", Utils.getLocaleString(R.string.sync_base_refs)));
        return types;
    }

    protected List<ValueListTable> getSyncTypes() {
        List<ValueListTable> types = new ArrayList<>();
        types.add(new ValueListTable(SyncDataManager.SyncType.Export.toString(), Utils.getLocaleString(R.string.sync_export_type)));
        types.add(new ValueListTable(SyncDataManager.SyncType.Import.toString(), Utils.getLocaleString(R.string.sync_import_type)));
        return types;
    }

    /**
     * Builds one item per journal code, labelled by the string resource of the same name, and then
     * adds the all-journals entry last.
     */
    protected List<ValueListTable> getDocumentsToSync() {
        List<ValueListTable> exportMetadataCodes = new ArrayList<>();
        for (String journalCode : LiteErp.getMetadataManager().getJournals().keySet()) {
            ValueListTable item = new ValueListTable(journalCode, Utils.getStringResourceTextByResourceName(journalCode));
            exportMetadataCodes.add(item);
        }
        exportMetadataCodes.add(new ValueListTable(ExportDocsActivity.EXPORT_ALL_JOURNALS_METADATA_CODE, Utils.getStringResourceTextByResourceName(ExportDocsActivity.EXPORT_ALL_JOURNALS_METADATA_CODE)));

        return exportMetadataCodes;
    }


}
