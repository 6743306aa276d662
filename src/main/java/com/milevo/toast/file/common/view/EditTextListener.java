/*
 * Callbacks for keyboard shown, with its height in pixels, or hidden.
 */
package com.milevo.toast.file.common.view;

public interface EditTextListener {
    void scrollToPasswordField(int offset);
    void onCloseRequested();
}
