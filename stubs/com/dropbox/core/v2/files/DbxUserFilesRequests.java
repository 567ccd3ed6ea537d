// Stand-in for com.dropbox.core.v2.files.DbxUserFilesRequests (the files routes of Dropbox Core
// SDK v2). This is a stand-in: no network. Files are kept for real in a folder of this machine,
// named by the system property "dropbox.stub.root" (default: ${java.io.tmpdir}/dropbox-stub);
// the Dropbox path "/sync/order/a1/x.xml" is that folder's "sync/order/a1/x.xml". As on Dropbox,
// the root is "" and paths are matched without regard to case.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every route works on the local folder through resolve and metadataOf, with no client or network;
 * the constructor takes no arguments, unlike the SDK's, which takes a raw client.
 */
public class DbxUserFilesRequests {

    public static final String ROOT_PROPERTY = "dropbox.stub.root";

    public DbxUserFilesRequests() {
    }

    public ListFolderResult listFolder(String path) throws DbxException {
        if ("/".equals(path)) {
            throw new DbxException("Error in call to API function \"files/list_folder\": request body: path: "
                    + "Specify the root folder as an empty string rather than as \"/\".");
        }
        Entry folder = resolve(path, true);
        if (!folder.file.exists()) {
            if (folder.display.isEmpty()) {
                folder.file.mkdirs();
            } else {
                // Where a route fails, the SDK throws its own subclass of DbxException
                // (ListFolderErrorException, DownloadErrorException, CreateFolderErrorException,
                // UploadErrorException), which carries the error as data; this stub throws plain
                // DbxException with the error only in its message, so getMetadata's not-found case
                // is the only failure that can be caught by its own type.
                throw new DbxException("Exception in 2/files/list_folder: path/not_found: " + path);
            }
        }
        if (!folder.file.isDirectory()) {
            throw new DbxException("Exception in 2/files/list_folder: path/not_folder: " + path);
        }
        File[] children = folder.file.listFiles();
        List<Metadata> entries = new ArrayList<Metadata>();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                entries.add(metadataOf(new Entry(child, folder.display + "/" + child.getName())));
            }
        }
        return new ListFolderResult(entries);
    }

    public Metadata getMetadata(String path) throws GetMetadataErrorException, DbxException {
        Entry entry = resolve(path, false);
        if (!entry.file.exists()) {
            throw new GetMetadataErrorException("Exception in 2/files/get_metadata: path/not_found: " + path);
        }
        return metadataOf(entry);
    }

    public DbxDownloader download(String path) throws DbxException {
        Entry entry = resolve(path, false);
        if (!entry.file.exists()) {
            throw new DbxException("Exception in 2/files/download: path/not_found: " + path);
        }
        if (entry.file.isDirectory()) {
            throw new DbxException("Exception in 2/files/download: path/not_file: " + path);
        }
        try {
            return new DbxDownloader(new FileInputStream(entry.file));
        } catch (IOException e) {
            throw new DbxException("Exception in 2/files/download: " + e.getMessage(), e);
        }
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    public FolderMetadata createFolder(String path) throws DbxException {
        Entry entry = resolve(path, false);
        if (entry.file.exists()) {
            throw new DbxException("Exception in 2/files/create_folder: path/conflict/"
                    + (entry.file.isDirectory() ? "folder" : "file") + ": " + path);
        }
        if (!entry.file.mkdirs()) {
            throw new DbxException("Exception in 2/files/create_folder: path/conflict/file: " + path);
        }
        return (FolderMetadata) metadataOf(entry);
    }

    FileMetadata upload(String path, WriteMode mode, InputStream in) throws DbxException, IOException {
        Entry entry = resolve(path, false);
        byte[] content = readAll(in);
        if (entry.file.isDirectory()) {
            throw new DbxException("Exception in 2/files/upload: path/conflict/folder: " + path);
        }
        if (entry.file.exists() && mode == WriteMode.ADD) {
            if (!Arrays.equals(content, Files.readAllBytes(entry.file.toPath()))) {
                throw new DbxException("Exception in 2/files/upload: path/conflict/file: " + path);
            }
            return (FileMetadata) metadataOf(entry);
        }
        File parent = entry.file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DbxException("Exception in 2/files/upload: path/conflict/file: " + path);
        }
        Files.write(entry.file.toPath(), content);
        return (FileMetadata) metadataOf(entry);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static Metadata metadataOf(Entry entry) {
        String pathLower = entry.display.toLowerCase(Locale.ROOT);
        if (entry.file.isDirectory()) {
            return new FolderMetadata(pathLower);
        }
        // Dropbox server times have whole seconds.
        return new FileMetadata(pathLower, new Date(entry.file.lastModified() / 1000 * 1000));
    }

    private static File root() {
        String rootPath = System.getProperty(ROOT_PROPERTY);
        if (rootPath == null) {
            rootPath = new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath();
        }
        return new File(rootPath);
    }

    /**
     * Maps a Dropbox path onto the local folder. Each part is matched to an existing entry
     * without regard to case, as Dropbox does; parts that do not exist keep their spelling.
     */
    private static Entry resolve(String path, boolean rootAllowed) {
        if (path == null || !(path.startsWith("/") || (rootAllowed && path.isEmpty()))) {
            throw new IllegalArgumentException("String 'path' does not match pattern: \"" + path + "\"");
        }
        File file = root();
        StringBuilder display = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new IllegalArgumentException("malformed Dropbox path: \"" + path + "\"");
            }
            File match = null;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(part)) {
                        match = child;
                        break;
                    }
                }
            }
            file = match != null ? match : new File(file, part);
            display.append('/').append(file.getName());
        }
        return new Entry(file, display.toString());
    }

    private static final class Entry {
        final File file;
        final String display;

        Entry(File file, String display) {
            this.file = file;
            this.display = display;
        }
    }
}
