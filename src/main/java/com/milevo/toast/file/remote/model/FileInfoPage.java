/*
 * Gives one page of FileInfo entries plus a token for the next page.
 */
package com.milevo.toast.file.remote.model;

import java.util.ArrayList;

public interface FileInfoPage {
    ArrayList<FileInfo> getFileInfos();
    String getNextPageToken();
}
