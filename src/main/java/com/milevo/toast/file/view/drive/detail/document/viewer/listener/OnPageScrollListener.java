/*
 * Callback for scroll progress, giving the page and its position offset.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
