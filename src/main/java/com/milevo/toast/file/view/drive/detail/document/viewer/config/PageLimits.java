/*
 * Holds the limit on page images kept at once, and cannot be instantiated.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.config;

public final class PageLimits {
    /**
     * Page images kept in the tile cache, on screen and cached together.
     */
    public static final int maxPages = 6;

    private PageLimits() {
    }
}
