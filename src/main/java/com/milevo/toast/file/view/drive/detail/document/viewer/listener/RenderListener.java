/*
 * Single-method callback taking a text message and the failure's cause.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.listener;

/**
 * Told when one page image could not be rendered.
 */
public interface RenderListener {
    void onRenderError(String message, Throwable cause);
}
