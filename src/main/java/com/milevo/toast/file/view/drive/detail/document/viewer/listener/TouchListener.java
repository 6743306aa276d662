/*
 * Single-method callback that receives the loaded document's page count.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.listener;

/**
 * Told once the first page has loaded and the document is laid out.
 */
public interface TouchListener {
    void onLoaded(int pageCount);
}
