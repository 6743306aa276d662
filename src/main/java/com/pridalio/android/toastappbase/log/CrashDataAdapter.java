/*
 * Supplies user fields that LogNCrashLogger returns through its ToastLogger listener.
 */
package com.pridalio.android.toastappbase.log;

import java.util.Map;

public interface CrashDataAdapter {
    Map<String, Object> getUserFields();
}
