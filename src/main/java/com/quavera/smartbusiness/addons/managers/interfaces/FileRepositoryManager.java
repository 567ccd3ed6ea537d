/*
 * Contract for working with a file store through plain string paths instead of RepositoryFileInfo.
 * It adds FilterFileInfo filtering and optional recursion to folder and file listings, exports
 * documents in batches and reads a file's text in a named encoding.
 */
package com.quavera.smartbusiness.addons.managers.interfaces;

import android.content.Context;

import com.quavera.smartbusiness.data.entities.RepositoryFileInfo;
import com.quavera.smartbusiness.data.references.ExportFileInfo;
import com.obnoria.erp.data.FilterFileInfo;

import java.util.List;

public interface FileRepositoryManager {
    void linkToRepository(Context context, int requestCode);

    boolean isLinkedToRepository();

    void unlink();

    List<RepositoryFileInfo> getFolders(String path, boolean recursive, FilterFileInfo filter);


    List<RepositoryFileInfo> getFiles(String path, FilterFileInfo filter);

    List<RepositoryFileInfo> getFiles(String path, boolean recursive, boolean cacheFiles, FilterFileInfo filter);

    /**
     * Takes the whole list of export entries in one call and reports a single boolean for the
     * batch, not one result per entry.
     */
    boolean exportToRepository(List<ExportFileInfo> documentCodes, boolean overwrite);

    String getErrorLog();

    String readFileContent(String filepath, String encoding);
}
