// Stand-in for com.dropbox.core.v2.DbxClientV2 (Dropbox Core SDK v2). This is a stand-in: its
// files() routes keep files in a local folder (see files.DbxUserFilesRequests), no network.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

public class DbxClientV2 {

    private final DbxUserFilesRequests files;

    /**
     * The config and token are ignored here; the SDK client sends them with each request.
     */
    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        this.files = new DbxUserFilesRequests();
    }

    public DbxUserFilesRequests files() {
        return files;
    }
}
