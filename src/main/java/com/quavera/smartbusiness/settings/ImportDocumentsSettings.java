/*
 * Holds the encoding and CSV separator used to read import files, with windows-1251 and a comma as
 * defaults. The getters apply the same defaults whenever a stored value is null or empty, so
 * callers never get null or empty from them. fillWithData copies both fields from another
 * instance, or resets to defaults when given null.
 */
package com.quavera.smartbusiness.settings;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.DynamicSettings;
import com.obnoria.erp.settings.ISettingsItem;

import java.io.Serializable;

public class ImportDocumentsSettings extends DynamicSettings implements Serializable {

    private static final long serialVersionUID = 3L;

    @UIHint(caption = "import_res_file_encoding",
            hintId = 4,
            hintView = "com.quavera.smartbusiness.hints.DictionaryItemDropDown",
            defaultValue = "FILE_ENCODINGS")
    public String importFileEncoding;

    @UIHint(caption = "import_res_file_csv_separator",
            hintId = 5,
            hintView = "com.quavera.smartbusiness.hints.DictionaryItemDropDown",
            defaultValue = "CSV_SEPARATORS")
    public String importScvSeparator;

    public ImportDocumentsSettings() {
        super();
    }

    @Override
    public void fillDefaultData() {
        importFileEncoding = "windows-1251";
        importScvSeparator = ",";
    }

    public String getImportFileEncoding() {
        return Utils.isNullOrEmpty(importFileEncoding) ? "windows-1251" : importFileEncoding;
    }

    public String getImportCsvSeparator() {
        return Utils.isNullOrEmpty(importScvSeparator) ? "," : importScvSeparator;
    }

    @Override
    public Class<?> getSettingsClass() {
        return ImportDocumentsSettings.class;
    }

    @Override
    public int getSettingsName() {
        return R.string.import_settings;
    }

    @Override
    public void fillWithData(ISettingsItem data) {
        if (data == null) {
            this.fillDefaultData();
            return;
        }

        // The cast assumes data is an ImportDocumentsSettings; any other ISettingsItem type throws
        // ClassCastException.
        ImportDocumentsSettings settings = (ImportDocumentsSettings) data;
        // Values are copied without an empty check; the getters supply the defaults when the
        // source held null or empty.
        importFileEncoding = settings.importFileEncoding;
        importScvSeparator = settings.importScvSeparator;
    }
}
