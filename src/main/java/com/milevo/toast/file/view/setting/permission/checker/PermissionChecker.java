/*
 * Each permission kind implements this contract: whether it applies on this OS version, whether it
 * is held, and how to ask for it.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import com.milevo.toast.file.view.base.BaseAppCompatActivity;

public interface PermissionChecker {
    void requestPermission(BaseAppCompatActivity baseAppCompatActivity);
    boolean isTargetApi();
    boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity);
}
