/*
 * Value holder for a rendered page bitmap with its size and a priority. Equality and hash depend
 * only on the page number, so hash-based sets and maps hold at most one tile per page.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer;

import android.graphics.Bitmap;

/**
 * The rendered image of one page. Tiles are equal when they show the same page.
 */
public class PageTile {
    private final int page;
    private final Bitmap bitmap;
    private final float width;
    private final float height;
    /**
     * The only mutable field, and it is left out of equals and hashCode, so changing it does not
     * disturb a tile held in a hash-based collection.
     */
    private int priority;

    public PageTile(int page, Bitmap bitmap, float width, float height, int priority) {
        this.page = page;
        this.bitmap = bitmap;
        // RenderHandler fills width and height from the loaded bitmap's pixel size.
        this.width = width;
        this.height = height;
        this.priority = priority;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PageTile && ((PageTile) obj).page == page;
    }

    @Override
    public int hashCode() {
        return page;
    }
}
