/*
 * Holds export options: a default email address, a file name prefix, the output file encoding and
 * CSV separator, and a counter of the last export number for each document name. The getters
 * substitute defaults for empty values, and the counter methods read and update
 * docsLastExportNumber, saving the whole settings object after each change. The map is assigned
 * only by fillDefaultData, fillWithData or deserialization, so one of these must happen before any
 * counter method is called.
 */
package com.quavera.smartbusiness.settings;

import android.util.Xml;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.DynamicSettings;
import com.obnoria.erp.settings.ISettingsItem;

import java.io.Serializable;
import java.util.HashMap;

public class ExportDocumentsSettings extends DynamicSettings implements Serializable {

    private static final long serialVersionUID = 3L;

    @UIHint(caption = "default_emial_to_send",
            hintId = 2,
            hintView = "Text_Edit")
    public String defaultEmailAddress;
    @UIHint(caption = "export_prefix",
            hintId = 3,
            hintView = "Text_Edit")
    public String exportPrefix;

    @UIHint(caption = "export_res_file_encoding",
            hintId = 4,
            hintView = "com.quavera.smartbusiness.hints.DictionaryItemDropDown",
            defaultValue = "FILE_ENCODINGS")
    public String exportFileEncoding;
    @UIHint(caption = "export_res_file_csv_separator",
            hintId = 5,
            hintView = "com.quavera.smartbusiness.hints.DictionaryItemDropDown",
            defaultValue = "CSV_SEPARATORS")
    public String exportScvSeparator;

    /**
     * Keyed by document name; a name with no entry counts as 0 in getLastExportNumber.
     */
    protected HashMap<String, Integer> docsLastExportNumber;

    public ExportDocumentsSettings() {
        super();
    }

    @Override
    public void fillDefaultData() {
        // An existing map is kept, so resetting to defaults does not clear the export counters.
        if (docsLastExportNumber == null) {
            docsLastExportNumber = new HashMap<String, Integer>();
        }
        exportPrefix = "";
        exportFileEncoding = Xml.Encoding.UTF_16.toString();
        exportScvSeparator = "\t";
    }

    public String getExportFileEncoding() {
        // A null or empty encoding falls back to Xml.Encoding.UTF_16.toString(), the same value
        // fillDefaultData stores.
        return Utils.isNullOrEmpty(exportFileEncoding) ? Xml.Encoding.UTF_16.toString() : exportFileEncoding;
    }

    public String getExportCsvSeparator() {
        return Utils.isNullOrEmpty(exportScvSeparator) ? "\t" : exportScvSeparator;
    }

    @Override
    public Class<?> getSettingsClass() {
        return ExportDocumentsSettings.class;
    }

    public String getExportPrefix() {
        // The prefix is lowercased, stripped of underscores and trimmed on every read; for example
        // " Sales_Exp " becomes "salesexp".
        return exportPrefix != null ? exportPrefix.toLowerCase().replace("_", "").trim() : "";
    }

    public int getLastExportNumber(String docName) {
        return docsLastExportNumber.get(docName) != null ? docsLastExportNumber.get(docName) : 0;
    }

    public void changeLastExportNumber(String docName, int newNm) {
        docsLastExportNumber.put(docName, newNm);
        // Every change persists the settings at once through saveSettingsData.
        saveSettingsData();
    }

    public void increaseLastExportNumber(String docName) {
        // Counting starts from 0, so the first call for a new document name stores 1.
        changeLastExportNumber(docName, getLastExportNumber(docName) + 1);
    }

    @Override
    public int getSettingsName() {
        return R.string.export_settings;
    }

    @Override
    public void fillWithData(ISettingsItem data) {
        if (data == null) {
            this.fillDefaultData();
            return;
        }

        ExportDocumentsSettings settings = (ExportDocumentsSettings) data;
        defaultEmailAddress = settings.defaultEmailAddress;
        exportPrefix = settings.exportPrefix;
        exportFileEncoding = settings.exportFileEncoding;
        exportScvSeparator = settings.exportScvSeparator;
        // Slashes become underscores here, and getExportPrefix later removes those, so "a/b" is
        // read back as "ab".
        if (!Utils.isNullOrEmpty(exportPrefix)) {
            exportPrefix = exportPrefix.replace("/", "_");
        }
        // The map is shared with the source settings object rather than copied; a null map is
        // replaced by an empty one.
        docsLastExportNumber = settings.docsLastExportNumber != null
                ? settings.docsLastExportNumber : new HashMap<String, Integer>();

    }
}
