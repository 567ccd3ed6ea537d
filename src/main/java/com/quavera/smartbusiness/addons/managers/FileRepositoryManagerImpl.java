/*
 * Adapts a FileRepository backend to the FileRepositoryManager interface. Linking, unlinking and
 * reading content go straight to the backend, while export and listing add their own logic.
 * exportToRepository uploads each local file into a folder built from the repository root and the
 * file's parent directory, resetting the shared errorLog first and optionally deleting the local
 * copies afterwards. The getFiles overloads walk a repository folder recursively, apply a
 * name-and-date filter and return either files or folders. Listing errors are appended to errorLog
 * without clearing it, so getErrorLog shows every listing error since the last export.
 */
package com.quavera.smartbusiness.addons.managers;

import android.app.Activity;
import android.content.Context;

import com.quavera.smartbusiness.addons.managers.interfaces.FileRepository;
import com.quavera.smartbusiness.addons.managers.interfaces.FileRepositoryManager;
import com.quavera.smartbusiness.data.entities.RepositoryFileInfo;
import com.quavera.smartbusiness.data.references.ExportFileInfo;
import com.obnoria.erp.data.FilterFileInfo;
import com.obnoria.erp.helpers.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileRepositoryManagerImpl implements FileRepositoryManager {
    public static final int REQUEST_LINK_TO_DBX = 333;

    public static String ExportFolder = "export/";
    public static String ImportFolder = "import/";

    private FileRepository fileRepository;

    protected Activity activity;
    /**
     * Collects exception messages, one per line; it starts with a single newline and is replaced
     * by a fresh one at the start of every export.
     */
    protected StringBuilder errorLog;

    public FileRepositoryManagerImpl(FileRepository fileRepository, Activity activity) {
        this.fileRepository = fileRepository;
        this.activity = activity;
        this.errorLog = new StringBuilder("\n");
    }

    @Override
    public boolean isLinkedToRepository() {
        return fileRepository.isLinkedToRepository();
    }

    @Override
    public String getErrorLog() {
        return errorLog.toString();
    }

    @Override
    public void linkToRepository(Context context, int onResultId) {
        fileRepository.linkToRepository(context, onResultId);
    }

    @Override
    public void unlink() {
        fileRepository.unllink();
    }

    /**
     * Returns false for a null or empty list without contacting the repository, and also when any
     * upload throws. Uploads stop at the first exception, so later files in the list are not sent.
     */
    @Override
    public boolean exportToRepository(List<ExportFileInfo> filesToExport, boolean saveFileToCash) {
        boolean result = true;
        this.errorLog = new StringBuilder("\n");
        if (filesToExport != null && filesToExport.size() != 0) {
            try
            {
                for (ExportFileInfo fileToExportInfo : filesToExport) {
                    // The target folder combines the repository root with the export's
                    // parentdirecory; e.g. a local file /data/out/sales.csv with parentdirecory
                    // export/ is uploaded as sales.csv inside the folder built from the root and
                    // export/.
                    RepositoryFileInfo docExportFolderPath = new RepositoryFileInfo(fileRepository.getRootPath(), fileToExportInfo.parentdirecory, false);

                    File localFile = new File(fileToExportInfo.fileUri.getPath());

                    RepositoryFileInfo exportFilePath = new RepositoryFileInfo(docExportFolderPath, localFile.getName(), false);

                    fileRepository.uploadFile(localFile, exportFilePath, true, saveFileToCash);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Only the message goes into the log; the stack trace is printed to standard
                // error.
                this.errorLog.append(e.getMessage() + "\n");
                result = false;
            } finally {
                // When saveFileToCash is true the local files are deleted only if every upload
                // succeeded; after a failed upload they are all kept.
                for (ExportFileInfo fileToExportInfo : filesToExport) {
                    File fileToExport = new File(fileToExportInfo.fileUri.getPath());
                    if (fileToExport.exists() && saveFileToCash && result) {
                        boolean isDelete = fileToExport.delete();
                        if (isDelete) {
                            System.out.println("file was deleted: " + fileToExport.getAbsolutePath());
                        }
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Lists files only and descends into every subfolder.
     */
    @Override
    public List<RepositoryFileInfo> getFiles(String folder, FilterFileInfo filter) {
        return this.getFiles(folder, true, true, filter);
    }

    @Override
    public List<RepositoryFileInfo> getFolders(String folder,
                                               boolean withSubDirectories,
                                               FilterFileInfo filter) {
        // Lists folders only; the subfolder recursion keeps listing folders.
        return this.getFiles(folder, false, withSubDirectories, filter);
    }

    /**
     * Works in one pass over the folder's entries and calls itself for subfolders. Each recursive
     * call catches its own errors, so a failing subfolder only drops its own entries and the walk
     * goes on.
     */
    @Override
    public List<RepositoryFileInfo> getFiles(String subFolder,
                                               boolean isFile,
                                               boolean goToSubDirectories,
                                               FilterFileInfo filter) {
        // A leading slash is dropped, so /import/ and import/ name the same folder under the root.
        if (subFolder.startsWith("/")) {
            subFolder = subFolder.substring(1, subFolder.length());
        }
        List<RepositoryFileInfo> filesToReturn = new ArrayList<>();

        try {
            RepositoryFileInfo importFolderPath = new RepositoryFileInfo(fileRepository.getRootPath(),
                                                                              subFolder, true);

            List<RepositoryFileInfo> importFiles = fileRepository.getFiles(importFolderPath);
            if (importFiles != null && importFiles.size() > 0) {
                for (RepositoryFileInfo repositoryFileInfo : importFiles) {
                    // Entries without a modified time bypass the filter and fall through to the
                    // listing step below.
                    if (repositoryFileInfo.getModifiedTime() != null) {
                        Date dt = new Date(Utils.getBeginOfDay(repositoryFileInfo
                                                                .getModifiedTime().getTime()));
                        boolean matchesFilter = Utils.isFileEqualsToFilterData(filter,
                                dt,
                                repositoryFileInfo.getName());
                        if (!matchesFilter) {
                            // A non-matching file, or a non-matching folder when recursion is off,
                            // is skipped outright.
                            if (!repositoryFileInfo.isFolder() || !goToSubDirectories) {
                                continue;
                            }
                            //Завантаження вкладених файлів
                            List<RepositoryFileInfo> inFiles
                                    = this.getFiles(repositoryFileInfo.getPath(), isFile, goToSubDirectories, filter);
                            filesToReturn.addAll(inFiles);
                            continue;
                        }
                    }
                    // A folder that fails the filter was searched above and is not listed again.
                    if (isFile && !repositoryFileInfo.isFolder() ||
                            !isFile && repositoryFileInfo.isFolder()) {
                        // The returned entry is a new RepositoryFileInfo built from the path
                        // alone.
                        filesToReturn.add(new RepositoryFileInfo(repositoryFileInfo.getPath()));
                    }
                    // Matching folders are searched too, so with isFile true a matching folder
                    // contributes its contents but not itself, while with isFile false it
                    // contributes itself and its matching subfolders.
                    if (repositoryFileInfo.isFolder() && goToSubDirectories) {
                        List<RepositoryFileInfo> inFiles
                                = this.getFiles(repositoryFileInfo.getPath().toString(), isFile, goToSubDirectories, filter);
                        filesToReturn.addAll(inFiles);
                    }
                }
            }
        } catch (Exception e) {
            // The entries gathered before the failure are still returned.
            e.printStackTrace();
            this.errorLog.append(e.getMessage() + "\n");
        }

        return filesToReturn;
    }

    @Override
    public String readFileContent(String filePath, String encoding) {
        // Unlike export and listing, no root path is passed; the given path goes straight into
        // RepositoryFileInfo.
        return fileRepository.getFileContent(new RepositoryFileInfo(filePath), encoding);
    }
}
