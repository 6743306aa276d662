/*
 * Wraps a page rendering failure with its zero-based page. getErrorMessage shows it one-based, so
 * page 0 reads as page 1.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.exception;

public class PageRenderingException extends Exception {
    private final int page;

    public PageRenderingException(int page, Throwable cause) {
        super(cause);
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public String getErrorMessage() {
        return "Cannot render page " + (page + 1) + ": " + getCause();
    }
}
