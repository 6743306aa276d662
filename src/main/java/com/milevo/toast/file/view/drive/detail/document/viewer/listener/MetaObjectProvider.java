/*
 * Single-method callback taking the failure's cause, so a lambda can implement it.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.listener;

/**
 * Told when the document itself could not be loaded.
 */
public interface MetaObjectProvider {
    void onError(Throwable t);
}
