/*
 * Contract for a handle attached to a DocumentView, kept in step with its zoom and page, and able
 * to step between pages.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.control;

import com.milevo.toast.file.view.drive.detail.document.viewer.DocumentView;

/**
 * A scroll handle shown beside the document.
 */
public interface ViewerControl {
    void attachView(DocumentView view);

    void setZoom(float positionOffset);

    void setCurrentPage(int pageNumber);

    void nextPage();

    void previousPage();
}
