/*
 * Supplies the extra fields CrashUploader attaches to each crash log.
 */
package com.pridalio.android.crash;

import java.util.Map;

/** Supplies extra fields that are sent with each crash report. */
public interface UserFieldsProvider {
    Map<String, Object> getUserFields();
}
