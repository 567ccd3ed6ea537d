/*
 * Criteria for filtering files, made of a start and end time and a substring of the file name. The
 * name-only constructor sets both times to 0. The times-only constructor leaves the name null.
 */
package com.obnoria.erp.data;

public class FilterFileInfo {
  public long startFileTime;
  public long endFileTime;
  public String fileNameContainsString;

  public FilterFileInfo(long startFileTime, long endFileTime) {
    super();
    this.startFileTime = startFileTime;
    this.endFileTime = endFileTime;
    fileNameContainsString = null;
  }

  public FilterFileInfo(String fileNameContainsString) {
    super();
    this.fileNameContainsString = fileNameContainsString;
    endFileTime = 0;
    startFileTime = 0;
  }

  public FilterFileInfo(String fileNameContainsString, long startFileTime, long endFileTime) {
    super();
    this.startFileTime = startFileTime;
    this.endFileTime = endFileTime;
    this.fileNameContainsString = fileNameContainsString;
  }
}
