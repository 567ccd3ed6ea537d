/*
 * Holds one repository entry as a slash-separated path, a folder flag and a modification time that
 * stays null until setModifiedTime is called, since no constructor sets it. A child entry takes
 * its path from its parent's path, and the name is the part after the last slash.
 */
package com.quavera.smartbusiness.data.entities;

import java.util.Date;

public class RepositoryFileInfo {

    private String path;
    private boolean isFolder;
    private Date modifiedTime;

    public RepositoryFileInfo(RepositoryFileInfo parent, String childName, boolean isFolder) {
        this.path = makeChildPath(parent.getPath(), childName);
        this.isFolder = isFolder;
    }

    public RepositoryFileInfo(String path, boolean isFolder) {
        this.path = path;
        this.isFolder = isFolder;
    }

    public RepositoryFileInfo(String path) {
        this.path = path;
        // Works out the folder flag from the name: "docs/report.pdf" gives "report.pdf", which has
        // a dot, so false; "docs/archive" gives true.
        this.isFolder = !getName().contains(".");
    }

    /**
     * Adds a slash only when the parent lacks one, so "/a/" with "b" and "/a" with "b" both give
     * "/a/b".
     */
    private static String makeChildPath(final String parentPath, final String childName) {
        if(parentPath.endsWith("/")) {
            return parentPath + childName;
        } else {
            return parentPath + "/" + childName;
        }
    }

    public String getName() {
        // With no slash, lastIndexOf returns -1, so the whole path is the name; a path ending in a
        // slash yields an empty name.
        return path.substring(path.lastIndexOf("/")+1);
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
