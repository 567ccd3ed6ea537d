// Stand-in for com.dropbox.core.DbxException (Dropbox Core SDK v2). This is a stand-in: the
// Dropbox calls of this build work on a local folder, see v2.files.DbxUserFilesRequests.
package com.dropbox.core;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }

    public DbxException(String message, Throwable cause) {
        super(message, cause);
    }
}
