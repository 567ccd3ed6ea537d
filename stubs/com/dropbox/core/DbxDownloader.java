// Stand-in for com.dropbox.core.DbxDownloader (Dropbox Core SDK v2). This is a stand-in: the
// stream reads the file kept in the local folder that stands in for Dropbox.
package com.dropbox.core;

import java.io.InputStream;

/**
 * Not Closeable and has no getResult, unlike the SDK class.
 */
public class DbxDownloader {

    private final InputStream body;

    public DbxDownloader(InputStream body) {
        this.body = body;
    }

    public InputStream getInputStream() {
        return body;
    }
}
