/*
 * Pairs file URIs with the sync directory they are exported under, and converts between path
 * lists, info lists and URI lists.
 */
package com.quavera.smartbusiness.data.references;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportFileInfo {
    public String parentdirecory;
    public Uri fileUri;

    public ExportFileInfo(String parentdirecory, Uri fileUri) {
        this.parentdirecory = parentdirecory;
        this.fileUri = fileUri;
    }

    public static ArrayList<Uri> getUriFromcollections(List<ExportFileInfo> collections) {
        ArrayList<Uri> items = new ArrayList<>();
        // Null or empty input yields an empty list rather than null.
        if (collections != null && collections.size() > 0) {
            for (ExportFileInfo uri : collections) {
                items.add(uri.fileUri);
            }
        }
        return items;
    }

    /**
     * Every path gets the same syncPath as its parent directory, and Uri.fromFile turns each path
     * into a file URI.
     */
    public static List<ExportFileInfo> getExportFileInfo(String syncPath, List<String> filePathes) {
        List<ExportFileInfo> exportInfo = new ArrayList<>();
        for (String fileInfoPath : filePathes) {
            exportInfo.add(new ExportFileInfo(syncPath, Uri.fromFile(new File(fileInfoPath))));
        }
        return exportInfo;
    }
}
