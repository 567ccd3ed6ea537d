// Stand-in for com.dropbox.core.v2.files.FolderMetadata (Dropbox Core SDK v2): a folder of the
// local folder that stands in for Dropbox. This is a stand-in.
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {

    FolderMetadata(String pathLower) {
        super(pathLower);
    }
}
