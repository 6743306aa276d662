/*
 * Single-method callback that GestureHandler calls from onSingleTapConfirmed, once a double tap
 * has been ruled out.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer.listener;

import android.view.MotionEvent;

/**
 * Told of a single tap on the document; returning true consumes the tap.
 */
public interface PageChangeListener {
    boolean onDocumentTouch(MotionEvent event);
}
