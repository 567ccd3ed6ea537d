// Stand-in for com.dropbox.core.v2.files.FileMetadata (Dropbox Core SDK v2): a file of the local
// folder that stands in for Dropbox. This is a stand-in.
package com.dropbox.core.v2.files;

import java.util.Date;

/**
 * Only the lower-case path and server time are kept; the SDK class also has name, id, size and
 * rev.
 */
public class FileMetadata extends Metadata {

    private final Date serverModified;

    FileMetadata(String pathLower, Date serverModified) {
        super(pathLower);
        this.serverModified = serverModified;
    }

    public Date getServerModified() {
        return serverModified;
    }
}
