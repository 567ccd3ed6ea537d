/*
 * Lets the user pick what to import and how, a storage and a CSV file, and then runs the import.
 * Each dialog or spinner callback stores its choice in one of four fields: importType,
 * importActionType, importStorage and fileToImport. The import button checks those fields before
 * calling importData. importData copies the fields, reads the file and runs an ImportManager on a
 * worker thread. When the thread finishes, it sends an empty message to a main-thread Handler,
 * which closes the progress dialog and shows the journal. Changing the storage clears the chosen
 * file, so a path from one storage is never read from the other.
 */
package com.quavera.smartbusiness.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.FileRepositoryFactory;
import com.quavera.smartbusiness.addons.managers.FileRepositoryManagerImpl;
import com.quavera.smartbusiness.addons.managers.ImportCustomersManager;
import com.quavera.smartbusiness.addons.managers.ImportItemsManager;
import com.quavera.smartbusiness.addons.managers.ImportManager;
import com.quavera.smartbusiness.addons.managers.interfaces.FileRepositoryManager;
import com.quavera.smartbusiness.data.entities.RepositoryFileInfo;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.helpers.SbUtils;
import com.quavera.smartbusiness.settings.ImportDocumentsSettings;
import com.obnoria.erp.data.FilterFileInfo;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.SyncXmlImportBaseModel;
import com.obnoria.erp.widgets.ValueListSpinner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports items or customers from a CSV file kept in the "import" folder of the SD card
 * (/sdcard/smartbis/import) or of Dropbox (/import). The user picks what to import and how
 * (insert, update or both), the storage and the file, then presses the import button; the import
 * journal is shown under the button.
 */
public class ImportReference extends Activity {

    /**
     * These values are stored in the storage spinner items and compared with equals. Only the
     * Dropbox value is tested for, so every other value, including a null importStorage, takes the
     * SD card branch in the listing, reading and folder-path code.
     */
    protected static final String IMPORT_STORAGE_SD_CARD = "sdcard";
    protected static final String IMPORT_STORAGE_DROPBOX = "dropbox";

    /**
     * On the SD card the check ignores case, because the file name is lowercased first.
     */
    protected static final String CSV_FILE_EXTENSION = ".csv";

    /**
     * Created in onCreate before the views are wired, so any click that lists or reads Dropbox
     * files finds it set.
     */
    protected FileRepositoryManager dbxFileMng;

    /**
     * Stay null until the user chooses them; the import button checks them.
     */
    protected ImportManager.ImportType importType;
    protected SyncXmlImportBaseModel.ImportActionType importActionType;
    /**
     * Holds the value of the selected storage item; it is set by the spinner listener.
     */
    protected String importStorage;
    /**
     * Holds the absolute path of an SD card file, or the repository path of a Dropbox file; the
     * storage it belongs to is given by importStorage.
     */
    protected String fileToImport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The button in the custom title bar opens the options menu, which onCreateOptionsMenu
        // inflates.
        Utils.initializeCustomMenu(this, R.layout.import_reference, Utils.getLocaleString(R.string.import_activity_title), R.drawable.ic_menu_smalltiles, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        }, null);

        dbxFileMng = FileRepositoryFactory.createDropBoxFileRepository(this);
        initializeData();
    }

    protected ImportDocumentsSettings getSettings() {
        return (ImportDocumentsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IMPORT_DOCS_SETTINGS");
    }

    protected void initializeData() {
        final TextView tvChooseImportAction = (TextView) findViewById(R.id.tvChooseImportAction);
        tvChooseImportAction.setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.choose_import_type)));
        tvChooseImportAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImportAction();
            }
        });

        final TextView tvChooseFileToImport = (TextView) findViewById(R.id.tvChooseFileToImport);
        tvChooseFileToImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFileToImport();
            }
        });

        ValueListSpinner vlImportStorages = (ValueListSpinner) findViewById(R.id.vlImportStorages);
        vlImportStorages.getAdapter().setValueListItems(getImportStorages());
        vlImportStorages.setListener(new ValueListSpinner.Listener() {
            @Override
            public void onItemSelected(ValueListTable item, boolean isInitialization) {
                // A file chosen in the other storage no longer applies.
                importStorage = item.getValue();
                fileToImport = null;
                tvChooseFileToImport.setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.select_file_reference_to_import)));
                ((TextView) findViewById(R.id.tvImportFolderPath)).setText(Utils.getLocaleString(R.string.import_file_folder) + " " + getImportFolderPath());
            }
        });

        ((Button) findViewById(R.id.btnImport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is checked before the import action, so if neither is chosen only the
                // file error is shown.
                if (fileToImport == null) {
                    AlertHelper.showSimpleTextOkDialog(ImportReference.this, Utils.getLocaleString(R.string.import_select_file_title_error),
                            Utils.getLocaleString(R.string.import_select_file_error), null);
                } else if (importType == null || importActionType == null) {
                    AlertHelper.showSimpleTextOkDialog(ImportReference.this, Utils.getLocaleString(R.string.import_select_action_title_error),
                            Utils.getLocaleString(R.string.import_select_action_error), null);
                } else {
                    // Reached only when all three checked fields are non-null; importStorage is
                    // not checked and falls back to the SD card when null.
                    importData();
                }
            }
        });
    }

    /**
     * First what is imported (items or customers), then how (insert, update or both).
     */
    protected void chooseImportAction() {
        // The two lists are nested, and both fields are assigned only after the second choice.
        // Dismissing the second list therefore keeps the previous pair of choices, and the two
        // fields are never out of step.
        AlertHelper.showChooseActionList(this, Utils.getLocaleString(R.string.choose_import_type), getImportTypes(), new AlertHelper.onValueListSelect() {
            @Override
            public void onItemSelected(final ValueListTable typeSelected) {
                AlertHelper.showChooseActionList(ImportReference.this, Utils.getLocaleString(R.string.import_action_type_choose_title), getImportActionTypes(), new AlertHelper.onValueListSelect() {
                    @Override
                    public void onItemSelected(ValueListTable actionSelected) {
                        // typeSelected and actionSelected hold enum names from getImportTypes and
                        // getImportActionTypes, so valueOf finds a matching constant.
                        importType = ImportManager.ImportType.valueOf(typeSelected.getValue());
                        importActionType = SyncXmlImportBaseModel.ImportActionType.valueOf(actionSelected.getValue());
                        ((TextView) findViewById(R.id.tvChooseImportAction)).setText(Utils.getUnderLineText(
                                typeSelected.getPresentation() + ": " + actionSelected.getPresentation()));
                    }
                });
            }
        });
    }

    /**
     * Lists the CSV files of the import folder of the chosen storage. Dropbox must be linked and
     * the SD card needs the storage permission; otherwise linking or the permission request starts
     * and the user chooses again afterwards.
     */
    protected void chooseFileToImport() {
        List<ValueListTable> files = new ArrayList<>();
        if (IMPORT_STORAGE_DROPBOX.equals(importStorage)) {
            if (!dbxFileMng.isLinkedToRepository()) {
                dbxFileMng.linkToRepository(this, FileRepositoryManagerImpl.REQUEST_LINK_TO_DBX);
                return;
            }
            // The item value keeps the full repository path and the presentation keeps only its
            // last segment; for example, "/import/goods.csv" is shown as "goods.csv".
            for (RepositoryFileInfo fileInfo : dbxFileMng.getFiles(FileRepositoryManagerImpl.ImportFolder, new FilterFileInfo(CSV_FILE_EXTENSION))) {
                files.add(new ValueListTable(fileInfo.getPath(), new File(fileInfo.getPath()).getName()));
            }
        } else {
            if (!SbUtils.checkExternalStoragePermission(this)) {
                return;
            }
            // File.listFiles returns null when the folder does not exist or cannot be read, hence
            // the null check.
            File[] folderFiles = getSdCardImportFolder().listFiles();
            if (folderFiles != null) {
                for (File file : folderFiles) {
                    // Subfolders are skipped; a name such as "PRICE.CSV" passes because it is
                    // lowercased before the suffix test.
                    if (file.isFile() && file.getName().toLowerCase().endsWith(CSV_FILE_EXTENSION)) {
                        files.add(new ValueListTable(file.getAbsolutePath(), file.getName()));
                    }
                }
            }
        }

        // The empty-list message depends on the storage, so each case can say where the files are
        // expected.
        if (files.size() == 0) {
            AlertHelper.showSimpleTextOkDialog(this, Utils.getLocaleString(R.string.no_csv_files_for_import_title),
                    Utils.getLocaleString(IMPORT_STORAGE_DROPBOX.equals(importStorage) ? R.string.no_dbx_csv_files_for_import_msg : R.string.no_csv_files_for_import_msg), null);
        } else {
            AlertHelper.showChooseActionList(this, Utils.getLocaleString(R.string.select_file_reference_to_import), files, new AlertHelper.onValueListSelect() {
                @Override
                public void onItemSelected(ValueListTable fileSelected) {
                    fileToImport = fileSelected.getValue();
                    ((TextView) findViewById(R.id.tvChooseFileToImport)).setText(Utils.getUnderLineText(fileSelected.getPresentation()));
                }
            });
        }
    }

    /**
     * Reads the file in the encoding of the import settings and runs the manager of the chosen
     * type on a worker thread behind a progress dialog; the manager's journal is shown at the end.
     */
    protected void importData() {
        // The choices are copied into finals when the import starts. The worker thread then uses
        // these copies, so changing a selection while the import runs does not affect it.
        final ImportDocumentsSettings settings = getSettings();
        final String storage = importStorage;
        final String filePath = fileToImport;
        final ImportManager.ImportType type = importType;
        final SyncXmlImportBaseModel.ImportActionType actionType = importActionType;
        // The worker thread appends to this builder before it sends the message, and the handler
        // reads it only after the message arrives.
        final StringBuilder importJournal = new StringBuilder();

        final ProgressDialog progressDialog = ProgressDialog.show(this, Utils.getLocaleString(R.string.import_text),
                Utils.getLocaleString(R.string.process));

        // A Handler built with no arguments is bound to the looper of the thread that creates it,
        // here the main thread, so handleMessage can safely update views and dialogs.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                ((TextView) findViewById(R.id.tvImportJournal)).setText(importJournal.toString());
                AlertHelper.showSimpleTextOkDialog(ImportReference.this, Utils.getLocaleString(R.string.import_finished_title),
                        Utils.getLocaleString(R.string.import_finished_msg), null);
            }
        };

        final Thread importThread = new Thread() {
            @Override
            public void run() {
                // Any exception from reading the file or from the import is caught. Its message is
                // appended to the journal, so the progress dialog still closes and the user sees
                // what failed.
                try {
                    String csvContent;
                    if (IMPORT_STORAGE_DROPBOX.equals(storage)) {
                        csvContent = dbxFileMng.readFileContent(filePath, settings.getImportFileEncoding());
                    } else {
                        csvContent = Utils.readFile(new FileInputStream(filePath), settings.getImportFileEncoding());
                    }

                    // Every type other than Items is imported as customers.
                    ImportManager importManager = (type == ImportManager.ImportType.Items)
                            ? new ImportItemsManager(ImportReference.this, csvContent, actionType)
                            : new ImportCustomersManager(ImportReference.this, csvContent, actionType);
                    // The separator from the settings must be set before importData; the call
                    // chain relies on setCsvSeparator returning the manager.
                    importManager.setCsvSeparator(settings.getImportCsvSeparator()).importData();
                    importJournal.append(importManager.getOutPutJournal());
                } catch (Exception e) {
                    e.printStackTrace();
                    importJournal.append(e.getMessage());
                }
                // Sent after the try block, so the handler runs whether the import succeeded or
                // failed.
                handler.sendEmptyMessage(0);
            }
        };

        importThread.start();
    }

    protected File getSdCardImportFolder() {
        // The SD card import folder uses the same folder name as the Dropbox path shown in
        // getImportFolderPath.
        return SbLiteErp.getConfiguration().getAppFolder(FileRepositoryManagerImpl.ImportFolder);
    }

    protected String getImportFolderPath() {
        // For Dropbox the path is "/" followed by the folder name; for the SD card it is the local
        // folder's absolute path. The spinner listener shows this path under the storage choice.
        return IMPORT_STORAGE_DROPBOX.equals(importStorage)
                ? "/" + FileRepositoryManagerImpl.ImportFolder
                : getSdCardImportFolder().getAbsolutePath();
    }

    protected List<ValueListTable> getImportStorages() {
        List<ValueListTable> storages = new ArrayList<>();
        // The SD card is listed first and Dropbox second; the values are the storage constants
        // that the other methods compare against.
        storages.add(new ValueListTable(IMPORT_STORAGE_SD_CARD, Utils.getLocaleString(R.string.import_cdcard_storage)));
        storages.add(new ValueListTable(IMPORT_STORAGE_DROPBOX, Utils.getLocaleString(R.string.import_dropbox_storage)));
        return storages;
    }

    /**
     * The values are ImportType names, read back with valueOf.
     */
    protected List<ValueListTable> getImportTypes() {
        List<ValueListTable> types = new ArrayList<>();
        types.add(new ValueListTable(ImportManager.ImportType.Items.toString(), Utils.getLocaleString(R.string.import_items_actions)));
        types.add(new ValueListTable(ImportManager.ImportType.Customers.toString(), Utils.getLocaleString(R.string.import_customers_actions)));
        return types;
    }

    /**
     * The values are ImportActionType names, read back with valueOf.
     */
    protected List<ValueListTable> getImportActionTypes() {
        List<ValueListTable> types = new ArrayList<>();
        types.add(new ValueListTable(SyncXmlImportBaseModel.ImportActionType.Insert.toString(), Utils.getLocaleString(R.string.import_action_type_insert)));
        types.add(new ValueListTable(SyncXmlImportBaseModel.ImportActionType.Update.toString(), Utils.getLocaleString(R.string.import_action_type_update)));
        types.add(new ValueListTable(SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert.toString(), Utils.getLocaleString(R.string.import_action_type_update_and_insert)));
        return types;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.import_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.settings) {
            getSettings().showSettings(this);
        } else if (item.getItemId() == R.id.help) {
            AlertHelper.showWebViewOkDialog(this, Utils.getLocaleString(R.string.import_help), R.raw.how_to_import_info);
        } else {
            // Any item other than settings or help goes to the default handling, and its result is
            // passed back.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
