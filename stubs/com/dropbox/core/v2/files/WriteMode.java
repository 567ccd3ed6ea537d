// Stand-in for com.dropbox.core.v2.files.WriteMode (Dropbox Core SDK v2). This is a stand-in.
// ADD: fails with a conflict when a different file is already there; OVERWRITE: replaces it.
package com.dropbox.core.v2.files;

/**
 * A plain enum here; the SDK's WriteMode is a class that also offers update(rev).
 */
public enum WriteMode {
    ADD,
    OVERWRITE
}
