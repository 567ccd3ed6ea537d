/*
 * Exports documents as CSV files, one per journal, on a worker thread, then delivers them to the
 * SD card, an e-mail or Dropbox. Before anything starts, the export button checks in order that a
 * journal and a target are chosen, that Dropbox is linked or the storage permission is granted,
 * and then asks for all or only new data. export resets the shared file list and log. The worker
 * thread fills them, then hands over to a UI-thread handler that dismisses the progress dialog and
 * either opens the mail chooser or shows the log. Documents are marked as sent only after their
 * files reach the target.
 */
package com.quavera.smartbusiness.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavera.smartbusiness.Constants;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.ExportManager;
import com.quavera.smartbusiness.addons.managers.FileRepositoryFactory;
import com.quavera.smartbusiness.addons.managers.FileRepositoryManagerImpl;
import com.quavera.smartbusiness.addons.managers.interfaces.FileRepositoryManager;
import com.quavera.smartbusiness.data.references.ExportFileInfo;
import com.quavera.smartbusiness.helpers.ExportHelper;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.helpers.SbUtils;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.widgets.ValueListSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports the documents of one journal, or of all journals, as CSV files (one file per journal,
 * columns from the journal's column settings) to the SD card, to an e-mail or to Dropbox. The user
 * picks the journal in the spinner and the target with the "export to" link, then presses the
 * export button and chooses whether all data or only the data not yet sent is exported.
 */
public class ExportDocsActivity extends Activity {

    /**
     * Code of the "all journals" entry; also the name of its string resource.
     */
    public static final String EXPORT_ALL_JOURNALS_METADATA_CODE = "export_all_journals";

    /**
     * Values of the "export to" list items, compared with exportTo to choose the file path and the
     * delivery.
     */
    protected static final String EXPORT_TO_SD_CARD = "sdcard";
    protected static final String EXPORT_TO_EMAIL = "email";
    protected static final String EXPORT_TO_DROPBOX = "dropbox";

    protected static final String EXPORT_FILE_EXTENSION = "csv";

    /**
     * Created in onCreate; the button handler uses it to check and start the Dropbox link, and the
     * worker thread uses it for the upload.
     */
    protected FileRepositoryManager dbxFileMng;

    /**
     * Filled by the worker thread during one export and read by the handler afterwards; export
     * resets both at its start.
     */
    protected ArrayList<ExportFileInfo> exportedDocsUris;
    protected String exportLogInfo;

    /**
     * Both stay null until chosen: the journal code by the spinner, the target by the "export to"
     * list.
     */
    protected String exportMetadataCode;
    protected String exportTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header button opens this activity's options menu.
        Utils.initializeCustomMenu(this, R.layout.export_docs, Utils.getLocaleString(R.string.docs_export), R.drawable.ic_menu_smalltiles, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        }, null);

        // initializeData looks up views of the export_docs layout passed to the call above, so it
        // comes after it.
        initializeData();
        dbxFileMng = FileRepositoryFactory.createDropBoxFileRepository(this);

        // Shows the assistant dialog registered under the key for opening the export add-on.
        SbLiteErp.getConfiguration().getAssistenDialogManager().showDialog(false, Constants.Keys.AssistentDialogsKeys.EXPORT_ADDON_OPEN, this, null);
    }

    protected ExportDocumentsSettings getSettings() {
        // The settings object is looked up by its key and cast; the export separator, encoding,
        // file numbers and default e-mail come from it.
        return (ExportDocumentsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");
    }

    protected void initializeData() {
        ValueListSpinner vlDocsToExport = (ValueListSpinner) findViewById(R.id.vlDocsToExport);
        // Journal items followed by the "all journals" item.
        vlDocsToExport.getAdapter().setValueListItems(getDocumentsToExport());
        vlDocsToExport.setListener(new ValueListSpinner.Listener() {
            @Override
            public void onItemSelected(ValueListTable item, boolean isInitialization) {
                // The initialization flag is not checked, so a selection reported while the
                // spinner initializes also sets the code.
                exportMetadataCode = item.getValue();
            }
        });

        final TextView tvExportTo = (TextView) findViewById(R.id.tvExportTo);
        tvExportTo.setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.select_export_to)));
        tvExportTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.showChooseActionList(ExportDocsActivity.this, Utils.getLocaleString(R.string.select_export_to), getExportToTypes(), new AlertHelper.onValueListSelect() {
                    @Override
                    public void onItemSelected(ValueListTable item) {
                        // The chosen value drives the export, and its presentation becomes the
                        // link text.
                        exportTo = item.getValue();
                        tvExportTo.setText(Utils.getUnderLineText(item.getPresentation()));
                    }
                });
            }
        });

        ((Button) findViewById(R.id.btnExport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, and only the last branch starts an export; every
                // other branch stops with an alert, a link request or a permission request.
                if (exportMetadataCode == null) {
                    AlertHelper.simpleAlert(ExportDocsActivity.this, R.string.export_not_selected_metadata, null).show();
                } else if (exportTo == null) {
                    AlertHelper.simpleAlert(ExportDocsActivity.this, R.string.export_not_selected_when_data_export_to, null).show();
                } else if (exportTo.equals(EXPORT_TO_DROPBOX) && !dbxFileMng.isLinkedToRepository()) {
                    // Linking only starts here; the user presses the button again once it is done.
                    dbxFileMng.linkToRepository(ExportDocsActivity.this, FileRepositoryManagerImpl.REQUEST_LINK_TO_DBX);
                } else if (!exportTo.equals(EXPORT_TO_DROPBOX) && !SbUtils.checkExternalStoragePermission(ExportDocsActivity.this)) {
                    // the permission is being asked for; the user presses the button again
                } else {
                    // The chosen value string is turned back into an ExportDataType.
                    AlertHelper.showChooseActionList(ExportDocsActivity.this, Utils.getLocaleString(R.string.select_export_type), getExportDataTypes(), new AlertHelper.onValueListSelect() {
                        @Override
                        public void onItemSelected(ValueListTable item) {
                            export(ExportManager.ExportDataType.valueOf(item.getValue()));
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes one CSV file per journal on a worker thread behind a progress dialog, then delivers
     * the files to the chosen target. The documents of a journal are marked as sent once its file
     * has been delivered.
     */
    protected void export(final ExportManager.ExportDataType exportDataType) {
        // The target is captured once, so changing the "export to" choice while the worker runs
        // does not change this export.
        final String target = exportTo;
        final ExportDocumentsSettings settings = getSettings();
        final List<Journal> journals = getJournalsToExport(exportMetadataCode);
        final List<ExportManager> exportManagers = new ArrayList<>();

        // Both shared results start empty for each export.
        exportedDocsUris = new ArrayList<>();
        exportLogInfo = "";

        final ProgressDialog progressDialog = ProgressDialog.show(this, Utils.getLocaleString(R.string.export_text),
                Utils.getLocaleString(R.string.process));

        // Built on the UI thread that runs this click handler, so handleMessage runs there and can
        // dismiss the dialog and start the mail chooser.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // For e-mail, documents are marked as sent only once the chooser opened; with no
                // file written, the finish dialog with the log is shown instead.
                if (target.equals(EXPORT_TO_EMAIL) && exportedDocsUris.size() > 0) {
                    if (sendExportedFilesByEmail(settings)) {
                        updateExportStatus(exportManagers);
                    }
                } else {
                    AlertHelper.showSimpleTextOkDialog(ExportDocsActivity.this, Utils.getLocaleString(R.string.export_text),
                            Utils.getLocaleString(R.string.export_process_finished) + exportLogInfo, null);
                }
            }
        };

        final Thread exportThread = new Thread() {
            @Override
            public void run() {
                // A journal whose export throws is logged with its error and skipped; the loop
                // goes on with the next journal.
                for (Journal journal : journals) {
                    try {
                        ExportManager exportManager = new ExportManager(journal, exportDataType);
                        // The CSV uses the separator from the export settings.
                        String csv = exportManager.getExportContentAsCsv(settings.getExportCsvSeparator());
                        String filePath;
                        if (target.equals(EXPORT_TO_EMAIL)) {
                            // one fixed file per journal, replaced by every e-mail export
                            filePath = ExportHelper.getExportedFilePath(journal.getName(), EXPORT_FILE_EXTENSION, true);
                        } else {
                            // numbered files: on the SD card they are kept, for Dropbox they are
                            // written to the files dir and removed after the upload
                            filePath = ExportHelper.getFilePathForDocToExport(ExportDocsActivity.this, settings, journal.getName(),
                                    EXPORT_FILE_EXTENSION, target.equals(EXPORT_TO_SD_CARD), true);
                        }
                        // Written in the file encoding chosen in the export settings.
                        Utils.writeToFile(csv, filePath, settings.getExportFileEncoding());
                        if (!target.equals(EXPORT_TO_EMAIL)) {
                            // Only numbered files advance that journal's export counter, so the
                            // next SD card or Dropbox export gets a new number.
                            settings.increaseLastExportNumber(journal.getName());
                        }
                        // The file and its manager are recorded only after a successful write, so
                        // status updates cover just the journals whose file exists.
                        exportedDocsUris.add(new ExportFileInfo(FileRepositoryManagerImpl.ExportFolder, Uri.fromFile(new File(filePath))));
                        exportManagers.add(exportManager);
                        // Adds one log line per journal with its localized name and path, for
                        // example "Orders: /storage/export/orders_3.csv".
                        exportLogInfo += "\n" + Utils.getStringResourceTextByResourceName(journal.getName()) + ": " + filePath;
                    } catch (Exception e) {
                        e.printStackTrace();
                        exportLogInfo += "\n" + Utils.getStringResourceTextByResourceName(journal.getName()) + ": "
                                + Utils.getLocaleString(R.string.export_error) + " " + e.getMessage();
                    }
                }

                // SD card files are already in place, so they are marked as sent at once. Dropbox
                // marks them only when the upload reports success; e-mail marks them later in the
                // handler.
                if (target.equals(EXPORT_TO_SD_CARD)) {
                    updateExportStatus(exportManagers);
                } else if (target.equals(EXPORT_TO_DROPBOX) && exportedDocsUris.size() > 0) {
                    if (dbxFileMng.exportToRepository(exportedDocsUris, true)) {
                        updateExportStatus(exportManagers);
                    } else {
                        // On a failed upload, the repository's error log is appended for the
                        // finish dialog.
                        exportLogInfo += "\n" + Utils.getLocaleString(R.string.export_error) + dbxFileMng.getErrorLog();
                    }
                }
                // Sent in every case, so the progress dialog is always dismissed.
                handler.sendEmptyMessage(0);
            }
        };

        exportThread.start();
    }

    protected void updateExportStatus(List<ExportManager> exportManagers) {
        // Each manager marks the documents of its own journal as sent.
        for (ExportManager exportManager : exportManagers) {
            exportManager.updateExportStatus();
        }
    }

    /**
     * Opens the mail chooser with every exported file attached, addressed to the default e-mail of
     * the export settings. Returns false when no mail application is found.
     */
    protected boolean sendExportedFilesByEmail(ExportDocumentsSettings settings) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        // With no default address set, the mail opens with an empty recipient.
        String email = Utils.isNullOrEmpty(settings.defaultEmailAddress) ? "" : settings.defaultEmailAddress;
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, Utils.getLocaleString(R.string.export_mail_title));
        // Attaches every file written by the last export.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ExportFileInfo.getUriFromcollections(exportedDocsUris));
        try {
            // Returns true once the chooser starts, not once a mail is actually sent.
            startActivity(Intent.createChooser(intent, Utils.getLocaleString(R.string.export_mail_title)));
            return true;
        } catch (ActivityNotFoundException e) {
            AlertHelper.simpleAlert(this, R.string.sms_email_activity_not_found, null).show();
            return false;
        }
    }

    /**
     * The "all journals" code gives every journal of the metadata.
     */
    protected List<Journal> getJournalsToExport(String metadataCode) {
        List<Journal> journals = new ArrayList<>();
        // The "all journals" code takes every journal in the order of the metadata map's values.
        if (EXPORT_ALL_JOURNALS_METADATA_CODE.equals(metadataCode)) {
            journals.addAll(LiteErp.getMetadataManager().getJournals().values());
        } else {
            journals.add(LiteErp.getMetadataManager().getJournals().get(metadataCode));
        }
        return journals;
    }

    /**
     * One item per journal code, with the "all journals" item added last.
     */
    protected List<ValueListTable> getDocumentsToExport() {
        List<ValueListTable> exportMetadataCodes = new ArrayList<>();
        // Items follow the key order of the metadata journal map, and each label comes from the
        // string resource of the same name.
        for (String journalCode : LiteErp.getMetadataManager().getJournals().keySet()) {
            exportMetadataCodes.add(new ValueListTable(journalCode, Utils.getStringResourceTextByResourceName(journalCode)));
        }
        exportMetadataCodes.add(new ValueListTable(EXPORT_ALL_JOURNALS_METADATA_CODE, Utils.getStringResourceTextByResourceName(EXPORT_ALL_JOURNALS_METADATA_CODE)));
        return exportMetadataCodes;
    }

    protected List<ValueListTable> getExportToTypes() {
        List<ValueListTable> types = new ArrayList<>();
        types.add(new ValueListTable(EXPORT_TO_SD_CARD, Utils.getLocaleString(R.string.export_to_cdcard)));
        types.add(new ValueListTable(EXPORT_TO_EMAIL, Utils.getLocaleString(R.string.export_to_email)));
        types.add(new ValueListTable(EXPORT_TO_DROPBOX, Utils.getLocaleString(R.string.export_to_dropbox)));
        return types;
    }

    /**
     * The values are ExportDataType names, read back with valueOf.
     */
    protected List<ValueListTable> getExportDataTypes() {
        List<ValueListTable> types = new ArrayList<>();
        // The value is the constant's toString, which the export button handler reads back with
        // valueOf.
        types.add(new ValueListTable(ExportManager.ExportDataType.ExportAllData.toString(), Utils.getLocaleString(R.string.export_all_data)));
        types.add(new ValueListTable(ExportManager.ExportDataType.ExportNewData.toString(), Utils.getLocaleString(R.string.export_new_data)));
        return types;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.export_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Settings and help are handled here; any other item goes to the base activity.
        if (item.getItemId() == R.id.settings) {
            getSettings().showSettings(this);
        } else if (item.getItemId() == R.id.help) {
            AlertHelper.showWebViewOkDialog(this, Utils.getLocaleString(R.string.export_help), Utils.getLocaleString(R.string.how_to_export_info));
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
