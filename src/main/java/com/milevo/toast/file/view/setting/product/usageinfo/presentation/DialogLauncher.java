/*
 * Callback the summary presenter uses to show a dialog fragment under a tag.
 */
package com.milevo.toast.file.view.setting.product.usageinfo.presentation;

import androidx.fragment.app.DialogFragment;

public interface DialogLauncher {
    void showFragment(DialogFragment fragment, String tag);
}
