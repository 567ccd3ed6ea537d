// Stand-in for com.dropbox.core.v2.files.Metadata (Dropbox Core SDK v2): an entry of the local
// folder that stands in for Dropbox. This is a stand-in.
package com.dropbox.core.v2.files;

/**
 * Only the lower-case path is kept; the SDK class also has name and display path.
 */
public class Metadata {

    protected final String pathLower;

    Metadata(String pathLower) {
        this.pathLower = pathLower;
    }

    public String getPathLower() {
        return pathLower;
    }
}
