/*
 * Checks how server job type names map to AsyncJobConfig.TYPE values and back, and which names
 * count as file operations.
 */
package com.milevo.toast.file.drive.asyncjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AsyncJobConfigTest {

    @Test
    public void serverJobTypeNamesMapToTypesAndBatchOperations() {
        assertEquals(AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH, AsyncJobConfig.parseType("TRASH"));
        assertEquals(AsyncJobConfig.TYPE.MASSIVE_UPLOAD, AsyncJobConfig.parseType("UPLOAD"));
        // Unknown names map to NONE instead of failing, and "TRASH" and DISCARD_FILE_TO_TRASH
        // convert in both directions.
        assertEquals(AsyncJobConfig.TYPE.NONE, AsyncJobConfig.parseType("RENAME_FILE"));
        assertEquals("TRASH", AsyncJobConfig.getTypeName(AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH));

        // Trash and restore jobs count as file operations, but "SYNC" does not, and neither does
        // "UPLOAD", even though it maps to a type.
        assertTrue(AsyncJobConfig.isFileOperation("TRASH"));
        assertTrue(AsyncJobConfig.isFileOperation("RESTORE_ALL"));
        assertFalse(AsyncJobConfig.isFileOperation("SYNC"));
        assertFalse(AsyncJobConfig.isFileOperation("UPLOAD"));
    }
}
