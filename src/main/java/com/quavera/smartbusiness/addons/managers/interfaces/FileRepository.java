/*
 * Contract for a linked file store in which folders and files are both described by
 * RepositoryFileInfo, so a path returned by getRootPath or getFiles can be passed straight back
 * into createFolder, uploadFile, removeFile or getFileContent.
 */
package com.quavera.smartbusiness.addons.managers.interfaces;

import android.content.Context;

import com.quavera.smartbusiness.data.entities.RepositoryFileInfo;

import java.io.File;
import java.util.List;

public interface FileRepository {
    void linkToRepository(Context context, int action);
    boolean isLinkedToRepository();
    void unllink() ;
    RepositoryFileInfo getRootPath();

    void createFolder(RepositoryFileInfo path, boolean resetIfExists);

    boolean isPathExist(RepositoryFileInfo path);

    List<RepositoryFileInfo> getFiles(RepositoryFileInfo path);

    void uploadFile(File file, RepositoryFileInfo path, boolean resetIfExists, boolean overwroter);

    void removeFile(RepositoryFileInfo file);

    /**
     * Locates the file by both a folder path and a separate file id, and returns its content as a
     * String.
     */
    String getFileContent(RepositoryFileInfo path, String fileId);
}
