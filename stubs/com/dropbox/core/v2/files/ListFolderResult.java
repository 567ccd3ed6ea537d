// Stand-in for com.dropbox.core.v2.files.ListFolderResult (Dropbox Core SDK v2). This is a
// stand-in: it holds every entry of the listed local folder in one page.
package com.dropbox.core.v2.files;

import java.util.List;

/**
 * There is no getHasMore or getCursor here, unlike the SDK class.
 */
public class ListFolderResult {

    private final List<Metadata> entries;

    ListFolderResult(List<Metadata> entries) {
        this.entries = entries;
    }

    public List<Metadata> getEntries() {
        return entries;
    }
}
