/*
 * Factory methods return callbacks for Dbx2TaskManager, and each callback runs one Dropbox v2
 * client call on the background thread. The calls are listing a folder, reading metadata,
 * downloading text, uploading a local file and creating a folder. Each callback catches its own
 * exceptions and returns a fallback value (an empty list, null, false or true) instead of
 * throwing. The path comes from RepositoryFileInfo.getPath() on the object captured when the
 * callback is built.
 */
package com.quavera.smartbusiness.addons.managers;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.quavera.smartbusiness.data.entities.RepositoryFileInfo;
import com.obnoria.erp.helpers.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Dbx2ResultCalls {

    public static Dbx2TaskManager.CallInThreadForResult<List<Metadata>> listFolder(final RepositoryFileInfo path) {
        return new Dbx2TaskManager.CallInThreadForResult<List<Metadata>>() {
            @Override
            public List<Metadata> callForResult(DbxClientV2 client) {
                List<Metadata> result;
                try {
                    // The entries of this single listFolder response are returned as they are, and
                    // no continuation call is made.
                    result = client.files().listFolder(path.getPath()).getEntries();
                } catch (DbxException e) {
                    e.printStackTrace();
                    // On failure an empty list is returned, which callers cannot tell apart from
                    // an empty folder.
                    result = new ArrayList<>();
                }
                return result;
            }
        };
    }

    public static Dbx2TaskManager.CallInThreadForResult<Metadata> getInfo(final RepositoryFileInfo path) {
        return new Dbx2TaskManager.CallInThreadForResult<Metadata>() {

            @Override
            public Metadata callForResult(DbxClientV2 client) {
                try {
                    // A GetMetadataErrorException, such as a missing path, yields null without
                    // logging; any other failure is logged and also yields null.
                    return client.files().getMetadata(path.getPath());
                } catch (GetMetadataErrorException e1) {
                    // missing path: no info
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    public static Dbx2TaskManager.CallInThreadForResult<String> getFileContent(final RepositoryFileInfo path, final String encoding) {
        return new Dbx2TaskManager.CallInThreadForResult<String>() {
            @Override
            public String callForResult(DbxClientV2 client) {
                String result;

                try {
                    // The download stream is decoded with the caller's encoding by Utils.readFile.
                    InputStream is = client.files().download(path.getPath()).getInputStream();
                    result = Utils.readFile(is, encoding);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure gives null, so it can be told apart from an empty file.
                    result = null;
                }

                return result;
            }
        };
    }


    public static Dbx2TaskManager.CallInThreadForResult<Boolean> createDbxFile(final RepositoryFileInfo destinationFile,
                                                                               final File fileToUpload, final boolean replaceExist) {
        return new Dbx2TaskManager.CallInThreadForResult<Boolean>() {
            @Override
            public Boolean callForResult(DbxClientV2 client) {
                try {
                    System.out.println("Start upload: " + fileToUpload.getName());
                    FileInputStream fio = new FileInputStream(fileToUpload.getPath());

                    client.files().uploadBuilder(destinationFile.getPath())
                            .withMode(replaceExist ? WriteMode.OVERWRITE : WriteMode.ADD)
                            .uploadAndFinish(fio);
                    System.out.println("Start upload completed: " + fileToUpload.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        };
    }

    public static Dbx2TaskManager.CallInThreadForResult<Boolean> createFolder(final RepositoryFileInfo dbxFolder) {
        return new Dbx2TaskManager.CallInThreadForResult<Boolean>() {
            @Override
            public Boolean callForResult(DbxClientV2 client) {
                try {
                    // A folder is created only when the info is marked as a folder. The callback
                    // returns true whether it created one, skipped it, or caught an exception.
                    if (dbxFolder.isFolder()) {
                        client.files().createFolder(dbxFolder.getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
    }
}
