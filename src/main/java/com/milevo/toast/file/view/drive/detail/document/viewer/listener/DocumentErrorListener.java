/*
 * Single-method callback, so a lambda or a method reference can implement it.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.listener;

/**
 * Told of the page on screen after every move of the document (zero-based page, page count).
 */
public interface DocumentErrorListener {
    void onPageChanged(int page, int pageCount);
}
